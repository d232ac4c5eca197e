package new_build.server.control.io;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

import new_build.models.common.messages.Command;
import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;
import new_build.models.common.polls.Poll;
import new_build.models.common.polls.Vote;
import new_build.models.network_organisation.Connection;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.LoginData;
import new_build.models.network_organisation.Pair;
import new_build.models.network_organisation.TeamInfo;
import new_build.models.network_organisation.User;
import new_build.models.network_organisation.UserList;
import new_build.models.network_organisation.UserLogin;
import new_build.models.taskboard.EditTask;
import new_build.models.taskboard.Task;
import new_build.server.constants.PermissionRole;
import new_build.server.control.ServerController;
import new_build.server.control.observation.MessageInputListener;

public class ConnectionProcessor extends Thread implements MessageInputListener {


    /**
     * static Messages for giving feedback for each executed action
     */
    public static final Message REGISTRATION_FAILED_MESSAGE = new Message(Group.DEFAULT_GROUP, ServerStatus.REGISTRATION_FAILED,
            ServerController.SYSTEM, "registration failed", null);
    public static final Message REGISTRATION_SUCCESSFUL_MESSAGE = new Message(Group.DEFAULT_GROUP, ServerStatus.REGISTRATION_SUCCESSFUL,
            ServerController.SYSTEM, "registration successful", null);
    public static final Message TASK_NOT_CREATED_MESSAGE = new Message(Group.DEFAULT_GROUP, ServerStatus.ERR_EXECUTING_COMMAND,
            ServerController.SYSTEM, "Task was not created", null);
    public static final Message CREDENTIALS_INVALID_MESSAGE = new Message(Group.DEFAULT_GROUP, ServerStatus.SESSION_EXPIRED,
            ServerController.SYSTEM, "credentials invalid", null);
    public static final Message PERMISSION_DENIED_MESSAGE = new Message(Group.DEFAULT_GROUP, ServerStatus.PERMISSION_DENIED,
            ServerController.SYSTEM, "permission denied", null);
    public static final Message SESSION_EXPIRED_MESSAGE = new Message(Group.DEFAULT_GROUP, ServerStatus.SESSION_EXPIRED,
            ServerController.SYSTEM, "cant log out, not logged in", null);
    public static final Message LOGGED_OUT_MESSAGE = new Message(Group.DEFAULT_GROUP, ServerStatus.LOGOUT_SUCCESSFUL,
            ServerController.SYSTEM, "logged out successful", null);
    public static final Message ERR_EXECUTING_COMMAND_MESSAGE = new Message(Group.DEFAULT_GROUP, ServerStatus.ERR_EXECUTING_COMMAND,
            ServerController.SYSTEM, "Error executing command!", null);


    /**
     * the current connection between Server and the Client-Listener
     */
    private Connection assignedConnection;
    /**
     * the current logged in User. null if no user is logged in
     */
    private UserLogin loggedInUser;
    /**
     * the Server controller
     */
    private ServerController assignedController;
    /**
     * false if the Server should close connection
     */
    private boolean keepConnection;

    /**
     * instantiates a new ConnectionProcessor
     *
     * @param assignedConnection the Connection instance between Server and Client
     * @param assignedController the Controller which created this Process
     */
    public ConnectionProcessor(Connection assignedConnection, ServerController assignedController) {
        this.assignedConnection = assignedConnection;
        this.assignedController = assignedController;
        keepConnection = true;
    }


    @Override
    public void sendInformation(Message message) {
        try {
            System.out.println("sending information " + message.getControlHeader());
            assignedConnection.sendMessage(message);
            removeSelfIfMemberLeft(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * removes this instance as MessageInputListener if it has left the group
     *
     * @param message the message which may contains an UserLogin-instance
     */
    private void removeSelfIfMemberLeft(Message message) {
        // a member removed by a role change comes as the user of a user-role pair
        Object leftUser = message.getExtension() instanceof Pair ? ((Pair) message.getExtension()).getA() : message.getExtension();
        if (message.getControlHeader() == ServerStatus.MEMBER_LEFT && leftUser.equals(loggedInUser)) {
            removeSelf(message.getGroup());
        }
    }


    @Override
    public User listeningUser() {
        return loggedInUser;
    }


    /***
     * sets the current logged in user
     * @param user the current logged in user
     */
    public void setUser(UserLogin user) {
        loggedInUser = user;
    }


    /**
     * waits for messages from client and processes them
     */
    private void listenToMessages() {
        while (getKeepConnection()) {
            try {
                Message m = assignedConnection.getNextMessage();
                if (m == null) {
                    keepConnection = false;
                    continue;
                }
                // every connection's thread, the console and the poll timers change and send the
                // same data, so each message is handled under the controller's lock
                synchronized (assignedController) {
                    processMessage(m);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        closeConnection();
    }


    /**
     * @return true if the program should still running
     */
    private boolean getKeepConnection() {
        return keepConnection && assignedController.serverShouldRun();
    }


    /**
     * cancels the connection between server and client connected to this Processor
     */
    public void closeConnection() {
        keepConnection = false;
        logout();
        assignedController.removeConnection(this);
        System.out.println("Connection closed");
    }


    /**
     * processes the received message from Client
     *
     * @param message the message with received sent by client
     */
    private void processMessage(Message message) {
        if (message == null || message.getControlHeaderType() != Command.class) {
            logout();
            closeConnection();
            return;
        }
        if (message.hasExtension()) {
            System.out.println("Extension is instance of " + message.getExtension().getType().getName());
        }
        Message answer = handleCommandAndReturnMessage(message);
        selectListenersToSendTo(answer);
    }


    /**
     * sends the answer Message either only to this client or to all observers of the controller, depending on its status
     *
     * @param answer the answer Message part of the logic after receiving a Message
     */
    private void selectListenersToSendTo(Message answer) {
        switch ((ServerStatus) answer.getControlHeader()) {
            case NEW_MESSAGE:
                assignedController.notifyObservers(answer);
                break;
            default:
            case SESSION_EXPIRED: sendInformation(answer); break;
            case LOGIN_SUCCESSFUL: sendInformation(answer); break;
            case LOGIN_FAILED: sendInformation(answer); break;
            case LOGOUT_SUCCESSFUL: sendInformation(answer); break;
            case COMMAND_UNKNOWN: sendInformation(answer); break;
            case PERMISSION_DENIED: sendInformation(answer); break;
            case REGISTRATION_FAILED: sendInformation(answer); break;
            case REGISTRATION_SUCCESSFUL: sendInformation(answer); break;
            case MEMBER_JOINED: assignedController.notifyObservers(answer); break;
            case MEMBER_LEFT: assignedController.notifyObservers(answer); break;
            case ROLE_CHANGED: assignedController.notifyObservers(answer); break;
            case POLL_CREATED: assignedController.notifyObservers(answer); break;
            case POLL_FINISHED: assignedController.notifyObservers(answer); break;
            case VOTE_SUCCESSFUL: assignedController.notifyObservers(answer); break;
            case VOTE_FAILED: sendInformation(answer); break;
            case TASK_ADDED: assignedController.notifyObservers(answer); break;
            case TASK_CHANGED: assignedController.notifyObservers(answer); break;
            case PROFILE_CHANGE_SUCCESSFUL: sendInformation(answer); break;
            case ERR_EXECUTING_COMMAND: sendInformation(answer); break;
        }
    }


    @Override
    public void run() {
        listenToMessages();
    }


    /**
     * removes this instance as MessageInputListener from assigned group
     *
     * @param groupToRemoveIn the group in which this ConnectionProcessor should not be MessageInputListener anymore
     */
    private void removeSelf(Group groupToRemoveIn) {
        assignedController.getTeamFromGroup(groupToRemoveIn).removeListener(this);
    }


    /**
     * handles the logic after receiving a message, a return message is created in the functions getting called
     *
     * @param m the received message to process
     * @return null by error, else the returned Message
     */
    public Message handleCommandAndReturnMessage(Message m) {
        if (messageInvalid(m)) return null;
        printServerTerminalInfo(m);
        switch ((Command) m.getControlHeader()) {
            default:
            case UNKNOWN:
                return returnCommandUnknownMessage();
            case GET_ALL_USERS: return getAllUsersOnServer(m);
            case LOGIN: return handleLoginCommand(m);
            case CHANGEUSER: return handleChangeUserCommand(m);
            case CHANGEPROFILEPIC: return ERR_EXECUTING_COMMAND_MESSAGE;
            case LOGOUT: return handleLogoutCommand();
            case REGISTER: return handleRegisterCommand(m);
            case SENDMESSAGE: return handleSendMessageCommand(m);
            case ADDGROUP: return handleAddGroupCommand(m);
            case ADDUSER: return handleAddUserCommand(m);
            case REMOVEUSER: return handleRemoveUserCommand(m);
            case CHANGEROLE: return handleChangeRoleCommand(m);
            case ADDPOLL: return handleAddPollCommand(m);
            case VOTE_POLL: return handleVotePollCommand(m);
            case ADDTASK: return handleAddTaskCommand(m);
            case CHANGETASK: return handleChangeTaskCommand(m);
        }
    }

    /**
     * sends a message back with all users and their roles only if the nessage sender has admin rights an a valid session exists
     * @param message the message with the senders user-login object
     * @return Message with all registered users in server
     */
    private Message getAllUsersOnServer(Message message) {
        UserLogin user = (UserLogin) message.getSendingUser();
        if (!validateCredentials(user) || !(assignedController.getRightsInGroup(user, message.getGroup()).hasAdminRights())) {
            return PERMISSION_DENIED_MESSAGE;
        }
        List<User> userList = assignedController.getAllUsersAsList();
        List<Pair<User, PermissionRole>> usersWithRole= new ArrayList<>();
        for(User u : userList){
            Pair<User,PermissionRole> userWithRole = new Pair<User, PermissionRole>(((UserLogin) u).removePassword(),assignedController.getRightsInGroup(u,message.getGroup()));
            usersWithRole.add(userWithRole);
        }
        UserList listToReturn = new UserList(usersWithRole);
        return createUserListReturnMessage(listToReturn);
    }

    /**
     * creates the returning message with send alluser object
     *
     * @param listToReturn the object to send in this message
     * @return the message with alluser-object included
     */
    private Message createUserListReturnMessage(UserList listToReturn) {
        return new Message(Group.DEFAULT_GROUP, ServerStatus.USERLIST_SEND, ServerController.SYSTEM, "send all users", listToReturn);
    }

    /**
     * processes the recieved login command by message
     *
     * @param m the message which contains the login command
     * @return the message which gets send back to the client with success or failed login
     */
    private Message handleLoginCommand(Message m) {
        String[] credentials = m.getContent().split(" ");
        if (credentials.length == 2 && loggedInUser == null) {
            UserLogin loginTry = assignedController.validateLogin(credentials[0], credentials[1]);
            if (loginSuccessful(loginTry)) {
                LoginData loginData = makeLoginUpdates(loginTry);
                return new Message(Group.DEFAULT_GROUP, ServerStatus.LOGIN_SUCCESSFUL, loginTry, "login successful", loginData);
            }
        }
        return new Message(Group.DEFAULT_GROUP, ServerStatus.LOGIN_FAILED, null, "login failed", null);
    }


    /**
     * determines if the credenctials in the loginTry did exsist on this session
     *
     * @param loginTry an userlogin object gotten from the controller to proof the credentials
     * @return true if login was successfull, else false
     */
    private boolean loginSuccessful(UserLogin loginTry) {
        return loginTry != null;
    }


    /**
     * gets the user specific informations according to this login and adds this ConnectionProcessor as listener for specific MessageInput for them
     *
     * @param loginTry the current valid User login for which the updates occured
     * @return the User specific informations as LoginData object
     */
    private LoginData makeLoginUpdates(UserLogin loginTry) {
        LoginData loginData = assignedController.getLoginUpdates(loginTry);
        loggedInUser = loginTry;
        assignedController.addUserListener(loginTry, this);
        return loginData;
    }


    /**
     * changes the user of the current logged in user
     *
     * @param m the message containing a new UserLogin object
     * @return the Message with success response or error message
     */
    private Message handleChangeUserCommand(Message m) {
        if (!validateCredentials(m.getSendingUser())) return CREDENTIALS_INVALID_MESSAGE;
        return isValidUserChange(m);
    }

    /**
     * handles the logout command send from client
     *
     * @return the logout successful/unsuccessful repsonse
     */
    private Message handleLogoutCommand() {
        if (loggedInUser == null) return SESSION_EXPIRED_MESSAGE;
        logout();
        return LOGGED_OUT_MESSAGE;
    }

    /**
     * handles the logic for an registration command
     *
     * @param m the message with the user extension
     * @return the registration response
     */
    private Message handleRegisterCommand(Message m) {
        System.out.println("registration  incoming...");
        if (hasWrongExtension(m, UserLogin.class)) return getErrorMessage("no user send");
        if (assignedController.userRegistered((UserLogin) m.getExtension()))
            return getErrorMessage("user already exists");
        if (assignedController.addUser((UserLogin) m.getExtension(), this)) {
            System.out.println("successful registration");
            return REGISTRATION_SUCCESSFUL_MESSAGE;
        }
        return getErrorMessage("unsuccessful registration");
    }

    /**
     * proofes if the message user may send a message to a group and creates the group message if so
     *
     * @param m the message with user credentials and the command to send a message to group
     * @return the new group message or an error message
     */
    private Message handleSendMessageCommand(Message m) {
        if (!validateCredentials(m.getSendingUser())) return CREDENTIALS_INVALID_MESSAGE;
        if (hasUserRights(m)) {
            System.out.println("message send successfully");
            return new Message(m.getGroup(), ServerStatus.NEW_MESSAGE, ((UserLogin) m.getSendingUser()).removePassword(), m.getContent(), m.getExtension());
        }
        return new Message(Group.DEFAULT_GROUP, ServerStatus.PERMISSION_DENIED, ServerController.SYSTEM, "credentials invalid", null);
    }

    /**
     * handles the logic for creation of a new group on the server
     *
     * @param m the message with the Command to create a new group and the user who wants to create group
     * @return the response message
     */
    private Message handleAddGroupCommand(Message m) {
        if (!validateCredentials(m.getSendingUser())) {
            return new Message(Group.DEFAULT_GROUP, ServerStatus.SESSION_EXPIRED, ServerController.SYSTEM, "credentials invalid", null);
        }
        if (m.getContent().equals("") || groupNameExists(m.getContent())) return ERR_EXECUTING_COMMAND_MESSAGE;
        createNewGroupWithMessage(m);
        return getGroupCreatedMessage(m);
    }

    /**
     * determines if the group name already exists
     *
     * @param groupName the name to check
     * @return true if the group exists
     */
    private boolean groupNameExists(String groupName) {
        return assignedController.getTeamMap().keySet().stream().anyMatch(g -> g.getName().equals(groupName));
    }

    /**
     * handles the logic of adding a user to a group
     *
     * @param m the message with the permission check and user to add
     * @return the success / unsuccesful message
     */
    private Message handleAddUserCommand(Message m) {

        if (!validateCredentials(m.getSendingUser())) return SESSION_EXPIRED_MESSAGE;
        if ((m.getExtension() == null || !(m.getExtension() instanceof User)))
            return getErrorMessage("no user send with command");
        if (hasTeamLeaderRights(m)) {
            User joiningUser = (User) m.getExtension();
            assignedController.getTeamMap().get(m.getGroup()).getRoleMap().put(joiningUser, PermissionRole.USER);
            return getUserJoinedMessage(m, joiningUser);
        }
        return PERMISSION_DENIED_MESSAGE;
    }

    /**
     * handles the logic of removing a user form a group
     *
     * @param m the message with credentials and user to remove
     * @return this success/fail message
     */
    private Message handleRemoveUserCommand(Message m) {

        if (!validateCredentials(m.getSendingUser())) {
            return new Message(Group.DEFAULT_GROUP, ServerStatus.SESSION_EXPIRED, ServerController.SYSTEM, "credentials invalid", null);
        }
        if (m.getExtension() == null || !(m.getExtension() instanceof User)) {
            return new Message(Group.DEFAULT_GROUP, ServerStatus.ERR_EXECUTING_COMMAND, ServerController.SYSTEM, "no user send in message", null);
        }
        if (!hasTeamLeaderRights(m)) return PERMISSION_DENIED_MESSAGE;
        assignedController.getTeamMap().get(m.getGroup()).getRoleMap().remove(m.getExtension());
        return getUserLeftMessage(m);
    }


    /**
     * handles the logic of changing the rights of a user in the according group by an user
     *
     * @param m the message with user credentials and rights to change to
     * @return succes/fail message
     */
    private Message handleChangeRoleCommand(Message m) {
        if (!validateCredentials(m.getSendingUser()))
            return new Message(Group.DEFAULT_GROUP, ServerStatus.SESSION_EXPIRED, ServerController.SYSTEM, "credentials invalid", null);
        if (!isExtensionPair(m)) return getErrorMessage("no Role-Pair send with Command");
        if (!assignedController.getRightsInGroup(m.getSendingUser(), m.getGroup()).hasAdminRights())
            return PERMISSION_DENIED_MESSAGE;
        return tryRoleChangeAndReturnMessage(m);
    }

    /**
     * tries changing the rights in the current group the message belongs to
     *
     * @param m the message with the userRole pair to process
     * @return succes/fail message
     */
    private Message tryRoleChangeAndReturnMessage(Message m) {
        Pair changeData = (Pair) m.getExtension();
        User userToChange = (User) changeData.getA();
        PermissionRole roleToSet = (PermissionRole) changeData.getB();
        PermissionRole currentRole = assignedController.getTeamMap().get(m.getGroup()).getRoleMap().getOrDefault(userToChange, PermissionRole.NONE);
        if (isChangeToAdminOrHigher(roleToSet) || isChangeToAdminOrHigher(currentRole)) return PERMISSION_DENIED_MESSAGE;
        assignedController.getTeamMap().get(m.getGroup()).getRoleMap().put(userToChange, roleToSet);
        return getRoleChangedMessage(m, userToChange, roleToSet);
    }

    /**
     * gives a message which represents that a user roll has changed or left the team
     *
     * @param m           the logic message with the request
     * @param userToChange the user which role has been changed
     * @param roleToSet   the new set role
     * @return the member changed/ had left message
     */
    private Message getRoleChangedMessage(Message m, User userToChange, PermissionRole roleToSet) {
        Pair<User, PermissionRole> returnPair = new Pair<>(userToChange, roleToSet);
        if (roleToSet == PermissionRole.NONE)
            return new Message(m.getGroup(), ServerStatus.MEMBER_LEFT, ServerController.SYSTEM, "User " + userToChange.getFirstName() + " " + userToChange.getLastName() + " left"
                    , returnPair);
        return new Message(m.getGroup(), ServerStatus.ROLE_CHANGED, ServerController.SYSTEM, "userrole of " + userToChange.getUserName() + " changed to " + roleToSet, returnPair);
    }

    /**
     * handles the logic of creating a new Poll in a group
     *
     * @param m the message with credentials and poll to create
     * @return the succes /fail message
     */
    private Message handleAddPollCommand(Message m) {
        if (!validateCredentials(m.getSendingUser())) return CREDENTIALS_INVALID_MESSAGE;
        if (hasWrongExtension(m, Poll.class)) return getErrorMessage("no poll send with message");
        if (!hasUserRights(m)) return PERMISSION_DENIED_MESSAGE;
        Poll createdPoll = createPollFromExtension(m);
        if (createdPoll == null) return ERR_EXECUTING_COMMAND_MESSAGE;
        Timer pollFinishTimer = new Timer();
        Date expiringDate = new Date(createdPoll.getExpiringDate().getTime());
        pollFinishTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                assignedController.finishPoll(m.getGroup(), createdPoll);
                pollFinishTimer.cancel();
            }
        }, expiringDate);
        return getPollCreatedMessage(m, createdPoll);
    }

    /**
     * returns the poll created message
     * @param m the request message
     * @param createdPoll the poll to return in this message
     * @return the poll created message
     */
    private Message getPollCreatedMessage(Message m, Poll createdPoll) {
        return new Message(m.getGroup(), ServerStatus.POLL_CREATED, ServerController.SYSTEM, "Poll created", createdPoll);
    }

    /**
     * proofes if an poll-creation inside a message is valid and creates it on server if so
     *
     * @param m a message with a request teo create a new poll with the infos
     * @return the created Poll, or null if the Poll is invalid
     */
    private Poll createPollFromExtension(Message m) {
        Poll createdPoll = (Poll) m.getExtension();
        if (createdPoll.getExpiringDate().before(Date.from(Instant.now()))) return null;
        assignedController.getTeamFromGroup(m.getGroup()).addPoll(createdPoll);
        return createdPoll;
    }

    /**
     * Logic for examining a message with a vote of a user
     *
     * @param m a message with a Vote
     * @return a success/fail message to send back to client
     */
    private Message handleVotePollCommand(Message m) {
        if (!validateCredentials(m.getSendingUser())) return CREDENTIALS_INVALID_MESSAGE;
        if (hasWrongExtension(m, Vote.class)) return getErrorMessage("no vote send with message");
        Vote votedVote = (Vote) m.getExtension();
        try {
            Optional<Poll> votedPoll = assignedController.getTeamMap().get(m.getGroup()).getPolls().stream().filter(p -> p.getPollID() == votedVote.getPollVotedIn()).findFirst();
            if (!hasUserRights(m) || !votedPoll.isPresent() || !(votedPoll.get().getPollID() == votedVote.getPollVotedIn()) || !votedPoll.get().getIsRunning())
                return PERMISSION_DENIED_MESSAGE;
            return makeDataChangesAndReturnVoteSuccessfulMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
            return ERR_EXECUTING_COMMAND_MESSAGE;
        }
    }

    /**
     * changes the vote-data on the server
     * @param m a message with a Vote in it
     * @return the Successful message
     */
    private Message makeDataChangesAndReturnVoteSuccessfulMessage(Message m) {
        Vote v = (Vote) m.getExtension();
        assignedController.getTeamFromGroup(m.getGroup()).addVoteAndStopIfFull(loggedInUser.removePassword(), v);
        return getVoteSuccessfulMessage(m, v);
    }

    /**
     * returns the vote successful Message
     * @param m the request Message
     * @param v the vote to include in the Successful-Message
     * @return the Successful-Message
     */
    private Message getVoteSuccessfulMessage(Message m, Vote v) {
        return new Message(m.getGroup(), ServerStatus.VOTE_SUCCESSFUL, ((UserLogin) m.getSendingUser()).removePassword(), "vote added successfully", v);
    }

    /**
     * proofs if a adding Task is valid and add it to server if so
     *
     * @param m a message with the task infos
     * @return the successful/fail message
     */
    private Message handleAddTaskCommand(Message m) {
        if (!validateCredentials(m.getSendingUser())) return CREDENTIALS_INVALID_MESSAGE;
        if (!hasUserRights(m)) return PERMISSION_DENIED_MESSAGE;
        if (m.getExtension() == null) {
            System.out.println("Task not created - Extension not found");
            return TASK_NOT_CREATED_MESSAGE;
        }
        Task taskToAdd = (Task) m.getExtension();
        ServerController.maxTaskID++;
        taskToAdd.setTaskID(ServerController.maxTaskID);
        Timer taskFinishTimer = new Timer();
        System.out.println(m.getGroup().getName());
        if (assignedController.getTeamFromGroup(m.getGroup()) == null) {
            System.out.println("Task not created - Group not found!");
            return TASK_NOT_CREATED_MESSAGE;
        }
        assignedController.getTeamFromGroup(m.getGroup()).addTask(taskToAdd);
        return getTaskAddedMessage(m, taskToAdd);
    }

    /**
     * returns the task added message
     * @param m the request message
     * @param task the task which got send to the server
     * @return the task added message
     */
    private Message getTaskAddedMessage(Message m, Task task) {
        return new Message (m.getGroup(), ServerStatus.TASK_ADDED, ServerController.SYSTEM, "Task has been added", task);
    }

    /**
     * proofs if a task to change is valid and change it on server if so
     *
     * @param m a message with the task changes to make
     * @return the successful/fail message
     */
    private Message handleChangeTaskCommand(Message m) {
        if (!validateCredentials(m.getSendingUser())) return CREDENTIALS_INVALID_MESSAGE;
        if (!hasUserRights(m)) return PERMISSION_DENIED_MESSAGE;
        if (m.getExtension() == null) return ERR_EXECUTING_COMMAND_MESSAGE;
        TeamInfo team = assignedController.getTeamFromGroup(m.getGroup());
        if (team == null) return ERR_EXECUTING_COMMAND_MESSAGE;
        Task task = team.getTaskByID(((EditTask) m.getExtension()).getTaskID());
        if (task == null) return ERR_EXECUTING_COMMAND_MESSAGE;
        // fully qualified, the simple name State would resolve to Thread.State here
        new_build.models.taskboard.State state = ((EditTask) m.getExtension()).getState();
        if (task.getUser() != null && !task.getUser().getUserName().equals(m.getSendingUser().getUserName()) && !assignedController.getRightsInGroup(m.getSendingUser(), m.getGroup()).hasTeamleaderRights())
            return PERMISSION_DENIED_MESSAGE;
        new_build.models.taskboard.State currentState = task.getState();
        if (currentState.name().equals("CREATED") && !assignedController.getRightsInGroup(m.getSendingUser(), m.getGroup()).hasTeamleaderRights())
            return PERMISSION_DENIED_MESSAGE;
        if (state != null)
            team.changeTaskState(task, state);
        else if (((EditTask) m.getExtension()).getUser() == null)
            return ERR_EXECUTING_COMMAND_MESSAGE;
        else team.changeTaskUser(task, ((EditTask) m.getExtension()).getUser());
        Task changedTask = team.getTaskByID(task.getTaskID());
        System.out.println(changedTask.getTaskID());
        return new Message(m.getGroup(), ServerStatus.TASK_CHANGED, ServerController.SYSTEM, "Task changed!", changedTask);
    }

    /**
     * gives the unknown command message answer
     *
     * @return the unknown command message
     */
    private Message returnCommandUnknownMessage() {
        return new Message(Group.DEFAULT_GROUP, ServerStatus.COMMAND_UNKNOWN, ServerController.SYSTEM, "unknown command", null);
    }

    /**
     * controller call to determine if this user has the required rights for the command to execute
     *
     * @param m the message with the credentials of the current logged in user (sender)
     * @return true if user has required right, else false
     */
    private boolean hasUserRights(Message m) {
        return assignedController.getRightsInGroup(m.getSendingUser(), m.getGroup()).hasUserRights();
    }


    /**
     * creates an error message with the defined content
     *
     * @param errContent the description of the occured error in processing logic
     * @return the response message
     */
    private Message getErrorMessage(String errContent) {
        return new Message(Group.DEFAULT_GROUP, ServerStatus.ERR_EXECUTING_COMMAND, ServerController.SYSTEM, errContent, null);
    }


    /**
     * determines if user role should be changed to Administrator or higher
     *
     * @param roleToSet the role which should be set
     * @return true if new role is Administrator or Owner, else false
     */
    private boolean isChangeToAdminOrHigher(PermissionRole roleToSet) {
        return (roleToSet.equals(PermissionRole.ADMIN) || roleToSet.equals(PermissionRole.OWNER));
    }


    /**
     * call to controller to determine if user has at least team-leader rights in this group
     *
     * @param m message with group and user to determine rights of
     * @return true if user has required rights
     */
    private boolean hasTeamLeaderRights(Message m) {
        return assignedController.getRightsInGroup(m.getSendingUser(), m.getGroup()).hasTeamleaderRights();
    }


    /**
     * is the message extension a pair of user and new role
     *
     * @param m the message to determine extension of
     * @return true if extension is a valid extension pair
     */
    private boolean isExtensionPair(Message m) {
        boolean isPair = !hasWrongExtension(m, Pair.class);
        if (isPair) {
            Pair userWithRole = (Pair) m.getExtension();
            return (userWithRole.getA() instanceof User && userWithRole.getB() instanceof PermissionRole);
        }
        return false;
    }


    /**
     * returns a message which represents that a user has left the team
     *
     * @param m the src message with the request
     * @return the user-left-team message
     */
    private Message getUserLeftMessage(Message m) {
        return new Message(m.getGroup(), ServerStatus.MEMBER_LEFT, ServerController.SYSTEM, "user " + ((User) m.getExtension()).getUserName() + " left the team", m.getExtension());
    }


    /**
     * returns a message which represents that a user has joined the team
     *
     * @param m           the source message with the request
     * @param joinedUser the joined user
     * @return the user-joined-team message
     */
    private Message getUserJoinedMessage(Message m, User joinedUser) {
        return new Message(m.getGroup(), ServerStatus.MEMBER_JOINED, ServerController.SYSTEM, "user " + joinedUser.getUserName() + " joined the team", joinedUser);
    }


    /**
     * returns a message which represents that a group has been created in response to a create request
     *
     * @param m the source message with the request
     * @return the resposne message
     */
    private Message getGroupCreatedMessage(Message m) {
        return new Message(Group.DEFAULT_GROUP, ServerStatus.GROUP_CREATED, ServerController.SYSTEM, "group " + m.getContent() + " created", null);
    }


    /**
     * creates the new group and adds the group to controller
     *
     * @param m the message with the sending user and the name of the new group as content
     */
    private void createNewGroupWithMessage(Message m) {
        assignedController.addGroup(m.getSendingUser(), m.getContent());
        assignedController.addUser((UserLogin) m.getSendingUser(), this);
    }


    /**
     * proofs if the current user has the right to change the profile by the userLogin-object inside the message and returnes
     * if this request is valid and error-Messages if not
     *
     * @param m the src message with the request and user object
     * @return the response message to send back to the client
     */
    private Message isValidUserChange(Message m) {
        if (hasWrongExtension(m, UserLogin.class) || !((UserLogin) m.getExtension()).getUserName().equals(loggedInUser.getUserName())) {
            return new Message(Group.DEFAULT_GROUP, ServerStatus.ERR_EXECUTING_COMMAND, ServerController.SYSTEM, "no or invalid userlogin object send to change to", null);
        }
        UserLogin newUser = (UserLogin) m.getExtension();
        loggedInUser.setFirstName(newUser.getFirstName());
        loggedInUser.setLastName(newUser.getLastName());
        loggedInUser.setPassword(newUser.getPassword());
        loggedInUser.setProfilePic(newUser.getProfilePic());
        assignedController.changeUser(newUser);
        return new Message(m.getGroup(), ServerStatus.PROFILE_CHANGE_SUCCESSFUL, ServerController.SYSTEM, "user changed", newUser);
    }


    /**
     * proofs if a given message has the wrong extesion by checking it to class
     *
     * @param m                      the message to proof its extension
     * @param expectedExtensionType the expected extension type
     * @return true if extension if wrong, else false
     */
    private boolean hasWrongExtension(Message m, Class expectedExtensionType) {
        return m.getExtension() == null || !m.getExtension().getType().equals(expectedExtensionType);
    }


    /**
     * prints the server related details to terminal to follow server log
     *
     * @param m the message with the details to print
     */
    private void printServerTerminalInfo(Message m) {
        assert m.getContent() != null;
        System.out.println("handling incoming message...");
        // login content holds the password, so it is not printed
        String shownContent = m.getControlHeader() == Command.LOGIN ? "<hidden>" : m.getContent();
        System.out.println("Command: " + m.getControlHeader() + " Content: " + shownContent);
    }


    /**
     * checks whether the message is missing
     *
     * @param m the message to check
     * @return true if the message is null, else false
     */
    private boolean messageInvalid(Message m) {
        if (m == null) {
            System.out.println("message null");
            return true;
        }
        return false;
    }


    /**
     * checks if the login try on a processor is valid and logged in
     *
     * @param loginTry the user object sent with the message
     * @return true if a user is logged in and the sent credentials match, else false
     */
    private boolean validateCredentials(User loginTry) {
        if (loggedInUser == null) {
            System.out.println("not logged in ... ");
            return false;
        }
        if (loginTry == null) {
            System.out.println("no user object sent at all");
            return false;
        }
        if (!loginTry.getType().equals(UserLogin.class)) {
            System.out.println("send user object is no userlogin object");
            return false;
        }
        UserLogin login = (UserLogin) loginTry;
        return userNameAndPasswordEqual(login);

    }


    /**
     * checks passwords and userName for equality
     *
     * @param login the loginUser object to check
     * @return true if password and username are equal, else false
     */
    private boolean userNameAndPasswordEqual(UserLogin login) {
        if (login.getPassword().equals(loggedInUser.getPassword())) {
            System.out.println("equal passwords");
            if (login.getUserName().equals(loggedInUser.getUserName())) {
                System.out.println("equal username");
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * logs out the current logged in user and sets the logoutTimestamp; under the controller's lock,
     * as the server's shutdown and this connection's own closing may log it out at the same time
     */
    public void logout() {
        synchronized (assignedController) {
            if (loggedInUser == null) return;
            assignedController.updateLogoutTimestampOfUser(loggedInUser);
            assignedController.removeUserListener(loggedInUser, this);
            loggedInUser = null;
        }
    }

}
