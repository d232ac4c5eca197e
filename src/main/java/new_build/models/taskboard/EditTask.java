/*
 * Describes a change to one task by id: a new state, a new assigned user, or both, with null
 * meaning that part is not given.
 */
package new_build.models.taskboard;

import java.io.Serializable;

import new_build.models.common.data.Sendable;
import new_build.models.network_organisation.User;

public class EditTask implements Sendable, Serializable {

    private static final long serialVersionUID = -7021793132207005974L;
    private int taskID;
    private State state;
    private User user;

    public int getTaskID() {
        return taskID;
    }

    public State getState() {
        return state;
    }

    public User getUser() {
        return user;
    }

    @Override
    public Class getType() {
        return EditTask.class;
    }

    public EditTask(int taskID, State state, User user){
        this.taskID = taskID;
        // The null checks leave the field at its default null anyway, so getState and getUser
        // return null for any part that was not given.
        if(state != null) this.state = state;
        if(user != null) this.user = user;
    }

    @Override
    public String toString() {
        return "Edit task " + getTaskID();
    }
}
