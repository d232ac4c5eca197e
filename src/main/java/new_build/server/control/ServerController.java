package new_build.server.control;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;
import new_build.models.common.polls.Poll;
import new_build.models.network_organisation.Connection;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.GroupInformation;
import new_build.models.network_organisation.LoginData;
import new_build.models.network_organisation.TeamInfo;
import new_build.models.network_organisation.User;
import new_build.models.network_organisation.UserLogin;
import new_build.models.taskboard.Task;
import new_build.server.constants.PermissionRole;
import new_build.server.control.io.ConnectionProcessor;
import new_build.server.control.observation.MessageInputListener;
import new_build.server.database.GroupLib;
import new_build.server.database.MessageLib;
import new_build.server.database.PollLib;
import new_build.server.database.TaskLib;
import new_build.server.database.UserLib;

/**
 * Main class of server which controls logic and network for connections incoming among other things
 *
 * This class has multiple responsibilities
 * 1 validate users, usernames and their passwords
 * 2 send message to other users or just that user, depending on context
 * 3 grant access to resources based on rights
 */
public class ServerController {
    public static volatile int maxPollID = 0;
    public static volatile int maxTaskID = 0;
    private static final int PORT = 1337;
    private volatile HashMap<Group, TeamInfo> teamMap;
    private volatile HashMap<UserLogin, LinkedList<Group>> userGroupMap;
    private LinkedList<ConnectionProcessor> connectionList;
    private volatile boolean serverShouldRun;
    private ServerSocket serverSocket;
    /**
     * A static User which will be used as sender of all server generated messages
     */
    public static final User SYSTEM = new User(-1, "SYSTEM", "SYSTEM","", null);
    private MessageLib messageLib;
    private PollLib pollLib;
    private GroupLib groupLib;
    private UserLib userLib;
    private TaskLib taskLib;

    /**
     * Sole constructor of class, initializes all fields
     */
    public ServerController(){
        createServerSocket();
        initFields();
        createServerDataStructure();
        waitForConsoleCommands();
        showInitMessage();
    }

    /**
     * creates server socket with given port
     */
    private void createServerSocket() {
        try {
            serverSocket = new ServerSocket(PORT);
        } catch (IOException e) {
            System.err.println("Constructor of ServerController failed.\n" + e);
            // without its port the server can serve no client
            die(1);
        }
    }

    /**
     * show to user that server is running
     */
    private void showInitMessage() {
        Date initTime = new Date(new java.util.Date().getTime());
        System.out.println("Server initialized at " + initTime);
    }

    /**
     * creates used dynamic data structures in server on startup
     */
    private void createServerDataStructure() {
        // fill map with default group
        teamMap.put(Group.DEFAULT_GROUP, new TeamInfo(Group.DEFAULT_GROUP));
        createTeamMap();
        System.out.println("Created TeamMap");
        createUserGroupMap();
        System.out.println("Created UserGroupMap");
    }

    /**
     * initializes objects of class
     */
    private void initFields() {
        userLib = new UserLib();
        messageLib = new MessageLib(userLib);
        pollLib = new PollLib(userLib);
        taskLib = new TaskLib();
        groupLib = new GroupLib(userLib);
        connectionList = new LinkedList<ConnectionProcessor>();
        teamMap = new HashMap<Group, TeamInfo>();
        userGroupMap = new HashMap<UserLogin, LinkedList<Group>>();
        serverShouldRun = true;
    }

    public HashMap<Group, TeamInfo> getTeamMap(){
        return teamMap;
    }

    public TeamInfo getTeamFromGroup(Group g) {
    	if(teamMap.get(g) == null) {
    		System.out.println("Group not found");
    	}
        return teamMap.get(g);
    }

    /**
     * initializes different object for DataBase access; the methods that open and close these
     * shared connections are synchronized, so that one doesn't close them under another
     */
    private void connectToDB(){
        userLib.connect();
        messageLib.connect();
        groupLib.connect();
        pollLib.connect();
        taskLib.connect();
    }

    /**
     * closes the connections to all db
     */
    private void closeDBConnection(){
        pollLib.close();
        groupLib.close();
        messageLib.close();
        userLib.close();
        taskLib.close();
    }

    /**
     * updates logout-cell in db
     * @param user interacts with db
     */
    public synchronized void updateLogoutTimestampOfUser(UserLogin user){
        connectToDB();
        userLib.logout(user);
        closeDBConnection();
    }

    /**
     * This method will be called if the server is shutting down or on the commit command, it will make sure that all
     * changes which have occurred during runtime will be inserted into the database
     */
    private synchronized void insertChangesIntoDB() {
        connectToDB();
        for (Map.Entry<Group, TeamInfo> tm : teamMap.entrySet()) {
            Group g = tm.getKey();
            TeamInfo ti = tm.getValue();
            groupLib.insertGroupChanges(g);
            insertMessagesIntoDB(ti);
            insertRolesIntoDB(ti, g);
            insertTasksIntoDB(ti);
        }
        insertPollsIntoDB();
        for(UserLogin ul : userGroupMap.keySet()){
            userLib.insertLoginChanges(ul);
        }
        closeDBConnection();
        System.out.println("Disconnected from all db");
    }

    /**
     * inserts all polls of all teams into db, in the order of their ids, so that the table's
     * AUTO_INCREMENT hands out the very ids that the server gave them
     */
    private void insertPollsIntoDB() {
        TreeMap<Poll, Group> pollsById = new TreeMap<Poll, Group>(Comparator.comparingInt(Poll::getPollID));
        for (Map.Entry<Group, TeamInfo> tm : teamMap.entrySet()) {
            for(Poll p : tm.getValue().getPolls()){
                pollsById.put(p, tm.getKey());
            }
        }
        for (Map.Entry<Poll, Group> pg : pollsById.entrySet()) {
            pollLib.insertPollChanges(pg.getValue(), pg.getKey());
        }
    }

    /**
     * insert User and Role into db
     * @param ti team info of associated team
     * @param g group of associated team
     */
    private void insertRolesIntoDB(TeamInfo ti, Group g) {
        for(Map.Entry<User, PermissionRole> rm :  ti.getRoleMap().entrySet()){
            User u = rm.getKey();
            PermissionRole pr = rm.getValue();
            groupLib.insertRoleChanges(g, u, pr);
        }
    }

    /**
     * add all tasks of team into db
     * @param ti team information of associated team
     */
    private void insertTasksIntoDB(TeamInfo ti) {
        for(Task t : ti.getTasks()){
            taskLib.insertTaskChanges(t);
        }
    }

    /**
     * add all messages of team into db
     * @param ti team info of associated team
     */
    private void insertMessagesIntoDB(TeamInfo ti) {
        for(Message m : ti.getMessagesInChatRoom()){
            messageLib.insertMessageChanges(m);
        }
    }

    /**
     * loads teamMap from db
     */
    private synchronized void createTeamMap() {
        connectToDB();
        Group[] groups = groupLib.getAllGroups();
        fillTeamMapWithInformation(groups);
        closeDBConnection();
    }

    /**
     * loads teamMap from db
     * @param groups array of groups whose information is loaded
     */
    private void fillTeamMapWithInformation(Group[] groups){
        for(Group g : groups) {
            LinkedList<Message> messageList = messageLib.getMessagesInGroup(g);
            HashMap<User, PermissionRole> roleMap = groupLib.getRolesInGroup(g);
            LinkedList<Poll> polls = pollLib.getPollsOfGroup(g);
            for(Poll p : polls){
                if(p != null && p.getPollID() > maxPollID){
                    maxPollID = p.getPollID();
                }
            }
            LinkedList<Task> tasks = taskLib.getTasksOfGroup(g);
            TeamInfo teamInfo = new TeamInfo(g,messageList, roleMap, polls, tasks);
            for(Task t : tasks){
                if(t != null && t.getTaskID() > maxTaskID){
                    maxTaskID = t.getTaskID();
                }
            }
            teamMap.put(g,teamInfo);
        }
    }

    /**
     * loads userGroupMap from db
     */
    private synchronized void createUserGroupMap(){
        connectToDB();
        UserLogin[] userLogins = userLib.getAllUserLogin();
        for (UserLogin ul : userLogins) {
            userGroupMap.put(ul, groupLib.getGroupsByUserID(ul.getID()));
        }
        closeDBConnection();
    }

    /**
     * Adds the message to the chatroom of its group, which passes it on
     * to the observers of that group
     *
     * @param messageToSend is the message that will be sent
     */
    public synchronized void notifyObservers(Message messageToSend) {
        System.out.println("notifying observers...");
        teamMap.get(messageToSend.getGroup()).addMessageToChatroom(messageToSend);
    }

    /**
     * @return whether ServerController should still be running
     */
    public boolean serverShouldRun(){
        return serverShouldRun;
    }

    /**
     * add connection to server
     * @param cp ConnectionProcessor to add into link list of ConnectionProcessors
     */
    private synchronized void addConnection(ConnectionProcessor cp) {
        connectionList.add(cp);
        System.out.println("added a connection - " + connectionList.size() + " total");
    }

    /**
     * removes single connection from server
     */
    public synchronized void removeConnection(ConnectionProcessor cp) {
        boolean removed = connectionList.remove(cp);
	if(removed) {
	    System.out.println("Removed a connection");
	} else {
	    System.out.println("Tried but couldn't remove connection");
	}
    }

    /**
     * waits for connections and starts new threads for them
     */
    private void startConnectionLoop() {
        Thread connectionLoopThread = new Thread(() -> {
            while(serverShouldRun) {
                try {
                    Socket connectionSocket = serverSocket.accept();
                    ConnectionProcessor connectionProcessor =
                            new ConnectionProcessor(new Connection(connectionSocket), this);
                    addConnection(connectionProcessor);
                    connectionProcessor.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("user connection failed!");
                }
            }
        });
        connectionLoopThread.start();
    }

    /**
     * allows to receive and now execute server commands from console
     */
    private void waitForConsoleCommands() {
        Thread waitForCommand = new Thread(() -> {
            Scanner s = new Scanner(System.in);
            while(serverShouldRun) {
                waitForAndExecuteCommands(s);
            }
        });
        waitForCommand.start();
    }

    /**
     * reads one console command and executes it
     * @param s Scanner which receives input from User
     */
    private void waitForAndExecuteCommands(Scanner s) {
        String command = s.nextLine();
        if(command.contains("shutdown")) {
            shutDown(0);
        } else if(command.contains("update")) {
            synchronized (this) {
                // the connections stay; their users listen to the reloaded groups, and a user who
                // is no longer stored is no longer logged in
                LinkedList<ConnectionProcessor> connections = connectionList;
                initFields();
                connectionList = connections;
                createServerDataStructure();
                for(ConnectionProcessor connection : connections) {
                    UserLogin user = (UserLogin) connection.listeningUser();
                    if(user != null && userGroupMap.containsKey(user)) {
                        addUserListener(user, connection);
                    } else {
                        connection.setUser(null);
                    }
                }
            }
        } else if(command.contains("commit")) {
            insertChangesIntoDB();
        }
    }

    private synchronized void closeConnections() {
        // each connection takes itself out of connectionList, so a copy is walked
        for(ConnectionProcessor connection: new LinkedList<>(connectionList)) {
            connection.closeConnection();
        }
    }

    private void shutDown(int status) {
        closeConnections();
        insertChangesIntoDB();
        serverShouldRun = false;
        die(status);
    }

    private void die(int status) {
        System.out.println("Shutting down server... ");
        System.exit(status);
    }

    /**
     * removes the listener from all groups of the user
     * @param loggedInUser whose groups the listener is removed from
     * @param inputListenerToRemove listener to remove
     */
    public void removeUserListener(UserLogin loggedInUser, MessageInputListener inputListenerToRemove) {
        LinkedList<Group> groupsOfUser = userGroupMap.get(loggedInUser);
        for(Group g : groupsOfUser){
            teamMap.get(g).removeListener(inputListenerToRemove);
        }
    }

    /**
     * adds the listener to all groups of the user
     * @param loggedInUser whose groups the listener is added to
     * @param inputListenerToAdd listener to add
     */
    public void addUserListener(UserLogin loggedInUser, MessageInputListener inputListenerToAdd) {
        LinkedList<Group> groupsOfUser = userGroupMap.get(loggedInUser);
        for (Group g : groupsOfUser) {
            teamMap.get(g).addListener(inputListenerToAdd);
        }
    }

    /**
     * check whether the user login information matches any user login information present in the server
     *
     * @param username of the user which wants to login
     * @param password of the user which wants to login
     * @return the matching user or null if no user with this username and password exists within server
     */
    public UserLogin validateLogin(String username, String password){
        for (UserLogin user : userGroupMap.keySet()){
            if (user.getUserName().equals(username) && user.getPassword().equals(password)) {
                return user;
            }
        }
        return null;
    }

    /**
     * @param loggedInUser has just logged in user
     * @return a LoginData object for updating the user's views
     */
    public LoginData getLoginUpdates(UserLogin loggedInUser) {
        LinkedList<Group> groups = userGroupMap.get(loggedInUser);
        HashMap<Group, GroupInformation> loginMap = new HashMap<Group, GroupInformation>();
        for (Group g : groups) {
            LinkedList<Message> messagesInChatRoom = teamMap.get(g).getMessagesInChatRoom();
            HashMap<User, PermissionRole> roleMap = teamMap.get(g).getRoleMap();
            LinkedList<Poll> pollList = teamMap.get(g).getPolls();
            LinkedList<Task> taskList = teamMap.get(g).getTasks();
            loginMap.put(g, new GroupInformation(messagesInChatRoom, roleMap, pollList, taskList));
        }
        return new LoginData(loginMap, loggedInUser);
    }

    /**
     * add user to default group
     * @param userToAdd is checked about existence within server
     * @param newListener is InputListener associated with user
     * @return whether it was successful in adding user
     */
    public boolean addUser(UserLogin userToAdd, MessageInputListener newListener) {
        if(userGroupMap.keySet().contains(userToAdd)) {
            return false;
        }
        // a registering user comes with id 0 and gets a unique one here
        userToAdd = new UserLogin(User.getNextId(), userToAdd.getUserName(), userToAdd.getFirstName(),
                userToAdd.getLastName(), userToAdd.getPassword(), userToAdd.getProfilePic());

        LinkedList<Group> userList = new LinkedList<Group>();
        userList.add(Group.DEFAULT_GROUP);
        userGroupMap.put(userToAdd, userList);
        teamMap.get(Group.DEFAULT_GROUP).getRoleMap().put(userToAdd.removePassword(), PermissionRole.USER);
        teamMap.get(Group.DEFAULT_GROUP).addListener(newListener);
        return true;
    }

    /**
     *
     * @param sendingUser user which has role
     * @param group group containing sendingUser with specified role
     * @return role of user in group
     */
    public PermissionRole getRightsInGroup(User sendingUser, Group group) {
        System.out.println("getting rights in group...");
        TeamInfo teamInfoOfGroup = teamMap.get(group);

        if(teamInfoOfGroup == null) {
            return PermissionRole.NONE;
        }
        System.out.println("team exists");

        UserLogin userLogin = (UserLogin) sendingUser;
       PermissionRole roleOfUser = teamInfoOfGroup.getRoleMap().get(userLogin.removePassword());
        
        if(roleOfUser == null) {
    		return PermissionRole.NONE;
    	}
        System.out.println("user has role...");
        System.out.println(roleOfUser);
        
        return roleOfUser;
    }

    /**
     * checks whether user is inside server
     * @param user which might be within server
     * @return whether user is within server
     */
    public boolean userRegistered(UserLogin user) {
        return findUserByName(user.getUserName()) != null;
    }

    public void addGroup(User addingUser, String content) {
        Group newGroup = new Group(Group.getNextId(), content);
        teamMap.put(newGroup, new TeamInfo(newGroup));
        teamMap.get(newGroup).getRoleMap().put(((UserLogin) addingUser).removePassword(), PermissionRole.ADMIN);
        userGroupMap.get(addingUser).add(newGroup);
    }

    public synchronized void finishPoll(Group pollGroup, Poll pollToFinish) {
        pollToFinish.stopRunning();
        Message pollFinishMessage =
                new Message(pollGroup,
                        ServerStatus.POLL_FINISHED,
                        ServerController.SYSTEM,
                        "Poll finish", pollToFinish);
        notifyObservers(pollFinishMessage);
    }

    public void changeUser(UserLogin newUser) {
    	System.out.println("changing user info ...");
    	UserLogin changedUser = findUserByName(newUser.getUserName());
    	changedUser.setLastName(newUser.getLastName());
    	changedUser.setFirstName(newUser.getFirstName());
    	changedUser.setProfilePic(newUser.getProfilePic());
    	changedUser.setPassword(newUser.getPassword());
    }
  
    private UserLogin findUserByName(String userName) {
		for(UserLogin userLogin: userGroupMap.keySet()) {
			if(userName.equals(userLogin.getUserName())) {
				return userLogin;
			}
		}
    	return null;
    }

    public static void main(String[] args) {
        ServerController server =
                new ServerController();
        server.startConnectionLoop();
    }

	
	public List<User> getAllUsersAsList() {
		return new ArrayList<>(userGroupMap.keySet());
	}
}
