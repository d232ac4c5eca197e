/*
 * Holds one group's chat history, member roles, polls and tasks as a serializable snapshot, and
 * counts unread messages against a stored read position.
 */
package new_build.models.network_organisation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;

import new_build.models.common.data.Sendable;
import new_build.models.common.messages.Message;
import new_build.models.common.polls.Poll;
import new_build.models.taskboard.Task;
import new_build.server.constants.PermissionRole;

public class GroupInformation implements Serializable, Sendable {
    private static final long serialVersionUID = 3059023065395505390L;

    public void updateReadIndex(){
        // Marks every message held so far as read; messages appended later count as unread.
        readIndex = messagesInChatRoom.size();
    }

    public int getNumberOfUnReadMessages(){
        // For example, 10 messages with readIndex 7 give 3 unread. The count assumes the list only
        // grows, since a shorter list would give a negative result.
        return messagesInChatRoom.size() - readIndex;
    }
    private int readIndex = 0;
    private LinkedList<Message> messagesInChatRoom;

    public LinkedList<Message> getMessagesInChatRoom() {
        return messagesInChatRoom;
    }

    public HashMap<User, PermissionRole> getRoleMap() {
        return roleMap;
    }

    public LinkedList<Poll> getPolls() {
        return polls;
    }

    public LinkedList<Task> getTasks() {
        return tasks;
    }

    private HashMap<User, PermissionRole> roleMap;
    private LinkedList<Poll> polls;
    private LinkedList<Task> tasks;
    private UserLogin loggedInUser;

    public GroupInformation(LinkedList<Message> messagesInChatRoom, HashMap<User, PermissionRole> roleMap, LinkedList<Poll> polls, LinkedList<Task> tasks) {
        this.messagesInChatRoom = messagesInChatRoom;
        this.roleMap = roleMap;
        // A null poll list becomes an empty one; the message list, role map and task list are kept
        // as passed, null included.
        this.polls = polls == null ? new LinkedList<>() : polls;
        this.tasks = tasks;
    }


    @Override
    public Class getType() {
        return GroupInformation.class;
    }
}
