/*
 * Models a task on a group's board with a title, content, creation date, optional finishing date,
 * assigned user and workflow state. New tasks start as CREATED with today's date. Assigning a user
 * moves a task to PLANNED, and a null finishing date marks it finished today.
 */
package new_build.models.taskboard;

import java.io.Serializable;
import java.sql.Date;
import java.time.LocalDate;

import new_build.models.common.data.Sendable;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.User;

public class Task implements Serializable, Sendable {
    private static final long serialVersionUID = -6667163577248501284L;
    private Group group;
    private String title;
    private String content;
    private Date date;

    private Date finishingDate;
    private int taskID;
    private User user;
    private State state;

    /**
     * Leaves taskID at 0 until setTaskID is called, and leaves user and finishingDate unset.
     */
    public Task(String title, String content, Group group){
        this.group = group;
        this.title = title;
        this.content = content;
        date = Date.valueOf(LocalDate.now());
        state = State.CREATED;
    }


    /**
     * Rebuilds a stored task with a known id. The assigned user is not taken here and stays null
     * until setUser.
     */
    public Task(int taskID, Group group, String title, String content, Date date, Date finishingDate, State state){
        this.taskID = taskID;
        this.group = group;
        this.title = title;
        this.content = content;
        this.date = date;
        if(finishingDate != null) this.finishingDate = finishingDate;
        this.state = state;
    }

    public int getTaskID() {
        return taskID;
    }

    public void setTaskID(int taskID) {
        this.taskID = taskID;
    }

    public Date getFinishingDate() {
        return finishingDate;
    }

    // finish task => call with 'null'
    public void setFinishingDate(Date finishingDate) {
        // Null stamps today's date, which is how a task is marked finished; any other date is
        // stored as given.
        if (finishingDate == null) {
            this.finishingDate = Date.valueOf(LocalDate.now());
        } else {
            this.finishingDate = finishingDate;
        }
    }

    public State getState() {
        return state;

    }

    public void setState(State state){
        this.state = state;
    }


    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        // Assigning a user resets the state to PLANNED every time, even for a task in progress or
        // finished.
        this.setState(State.PLANNED);
    }

    public Group getGroup() {
        return group;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public Class getType() {
        return Task.class;
    }

    @Override
    public String toString() {
        // Needs a non-null group, because it reads the group's name.
        return "Task " + taskID + ": " + title + " for group " + group.getName();
    }
}
