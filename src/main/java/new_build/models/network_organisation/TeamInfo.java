/*
 * Keeps the live state of one group: chat messages, member roles, polls and tasks, plus the
 * listeners that receive each new chat message. Messages enter through addMessageToChatroom, which
 * stores each one and then pushes it to every registered listener. Finishing a poll reuses that
 * path to announce the result. Poll ids come from a counter shared in ServerController, and tasks
 * are found by id and updated in place.
 */
package new_build.models.network_organisation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;

import new_build.models.common.data.Sendable;
import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;
import new_build.models.common.polls.Poll;
import new_build.models.common.polls.Vote;
import new_build.models.taskboard.State;
import new_build.models.taskboard.Task;
import new_build.server.constants.PermissionRole;
import new_build.server.control.ServerController;
import new_build.server.control.observation.MessageInputListener;

public class TeamInfo implements Serializable, Sendable {

    private static final long serialVersionUID = 2387034548297739747L;
    private LinkedList<MessageInputListener> usersListening;
    private LinkedList<Message> messagesInChatRoom;
    private HashMap<User, PermissionRole> roleMap;
    private LinkedList<Poll> polls;
    private LinkedList<Task> tasks;
    private Group assignedGroup;

    public TeamInfo(Group assignedGroup){
        this.assignedGroup = assignedGroup;
        usersListening = new LinkedList<>();
        messagesInChatRoom =new LinkedList<>();
        roleMap = new HashMap<>();
        polls = new LinkedList<>();
        tasks = new LinkedList<>();
    }
    /**
     * Unlike the one-argument constructor, this keeps the message, role and poll collections as
     * given. Only a null task list is replaced with an empty one, and the listener list always
     * starts empty.
     */
    public TeamInfo(Group assignedGroup,LinkedList<Message> messages, HashMap<User, PermissionRole> roleMap, LinkedList<Poll> polls, LinkedList<Task> tasks) {
        this.assignedGroup = assignedGroup;
        this.messagesInChatRoom = messages;
        this.roleMap = roleMap;
        this.polls = polls;
        if(tasks == null){
            this.tasks = new LinkedList<>();
        } else {
            this.tasks = tasks;
        }
        usersListening = new LinkedList<>();
    }

    public void addListener(MessageInputListener l) {
        // Listeners are compared with equals, so adding the same one twice leaves a single entry.
        if (!usersListening.contains(l)) {
            usersListening.add(l);
        }
    }


    public void removeListener(MessageInputListener l) {
        usersListening.remove(l);
    }

    //helper method for addVoteAndStopIfFull
    private Poll getPollById(int id) {
        for (Poll p : polls) {
            if (p.getPollID() == id) {
                return p;
            }
        }
        // Thrown when no poll in this group has the voted id, so a vote for an unknown poll fails
        // before anything is recorded.
        throw new RuntimeException("coudlnt find poll clicked on!");
    }



    public void addMessageToChatroom(Message message) {
        messagesInChatRoom.add(message);
        // a listener that the message removes from the group leaves the list while it is walked
        for (MessageInputListener listener : new LinkedList<>(usersListening)) {
            System.out.println("found observer");
            listener.sendInformation(message);
        }
    }

    public LinkedList<Message> getMessagesInChatRoom() {
        return messagesInChatRoom;
    }

    public LinkedList<Poll> getPolls() {
        return polls;
    }

    public HashMap<User, PermissionRole> getRoleMap() {
        return roleMap;
    }

    @Override
    public Class getType() {
        return TeamInfo.class;
    }


    public void addPoll(Poll p) {
        // Pre-increments the shared counter: with maxPollID at 4, this poll gets 5 and the counter
        // stays at 5. Every group that draws from that counter therefore gets a different id.
        p.setId(++ServerController.maxPollID);
        polls.add(p);
    }

    public void addVoteAndStopIfFull(User voter, Vote v) {
        Poll pollVotingIn = getPollById(v.getPollVotedIn());
        assert (voter != null && v != null);
        // Votes for a stopped poll are not stored. A repeated vote from the same user replaces the
        // earlier value, because the vote map is keyed by user.
        if (pollVotingIn.getIsRunning()) {
            pollVotingIn.getVoteMap().put(voter, v.getValue());
        }

        // The poll closes once the number of voters equals the number of members in the role map.
        // With 3 members, the third distinct voter stops it, and a POLL_FINISHED system message
        // with the yes, no and abstention counts goes out through addMessageToChatroom, so
        // listeners see it.
        if (getRoleMap().keySet().size() == pollVotingIn.getVoteMap().keySet().size()) {
            pollVotingIn.stopRunning();
            addMessageToChatroom(new Message(assignedGroup,
                    ServerStatus.POLL_FINISHED,
                    ServerController.SYSTEM,
                    "Poll finished!" +
                            " - " + pollVotingIn.getVotesFor().size() + " users voted yes," +
                            " " + pollVotingIn.getVotesAgainst().size() + " users voted no," +
                            " " + pollVotingIn.getVotesAbstensions().size() + " abstenstions", null));
        }
    }

    public void addTask(Task task){
        tasks.add(task);
    }

    public void changeTaskState(Task task, State state){
        // Unknown task ids are ignored here.
        Task storedTask = getTaskByID(task.getTaskID());
        if(storedTask != null){
            storedTask.setState(state);
            // setFinishingDate(null) stamps today's date as the finishing date.
            if(state == State.FINISHED){
                storedTask.setFinishingDate(null);
            }
        }
    }

    public void changeTaskUser(Task task, User user){
        Task storedTask = getTaskByID(task.getTaskID());
        // setUser already moves the task to PLANNED, so reassigning any task, even a finished one,
        // puts it back to planned.
        storedTask.setUser(user);
        storedTask.setState(State.PLANNED);
    }

    public Task getTaskByID(int taskID) {
        // Linear search by id; returns null when no task matches.
        for (Task t : tasks) {
            if (t.getTaskID() == taskID) {
                return t;
            }
        }
        return null;
    }

    public LinkedList<Task> getTasks() {
        return tasks;
    }
}
