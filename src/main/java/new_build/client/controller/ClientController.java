/*
 * Connects to a server over a socket, reads its replies in a loop and keeps a local copy of the
 * session: the logged-in user and a map from each known group to its information (chat history,
 * polls and member roles). The constructor opens the connection, then listenToMessages passes each
 * incoming message to processMessage, which updates that state and forwards the message to both
 * the console view and the registered ViewController. Outgoing messages from the console listener
 * go out through sendMessage on the same connection. The process exits if the connection cannot be
 * opened or breaks. Login must fill the group map before group-scoped replies arrive.
 */
package new_build.client.controller;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleIntegerProperty;

import new_build.client.listener.ConsoleListener;
import new_build.client.view.ConsoleView;
import new_build.client.view.sepboard.GUIview.controller.ViewController;
import new_build.models.client_interfaces.ClientView;
import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;
import new_build.models.common.polls.Poll;
import new_build.models.network_organisation.Connection;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.GroupInformation;
import new_build.models.network_organisation.LoginData;
import new_build.models.network_organisation.Pair;
import new_build.models.network_organisation.User;
import new_build.models.network_organisation.UserLogin;
import new_build.server.constants.PermissionRole;

public class ClientController {

    /**
     * The single link to the server, shared by sendMessage for writing and listenToMessages for
     * reading.
     */
    private Connection connection;

    private ClientView view;

    /**
     * Volatile so that a call to shutDown on one thread is seen by the loops in listenToMessages
     * and ConsoleListener.run, which test it before each pass.
     */
    private volatile boolean keepRunning;

    /**
     * Null until LOGIN_SUCCESSFUL arrives; ConsoleListener attaches it as the sender of outgoing
     * messages.
     */
    private volatile UserLogin loggedInUser;

    /**
     * Starts empty and is replaced as a whole on login; the group-scoped cases of processMessage
     * look up the message's group here.
     */
    private volatile HashMap<Group, GroupInformation> knownTeamMap;

    // the console client shows no screen: until one registers, replies go to this one, which does nothing
    private ViewController viewController = new ViewController() {
        @Override
        public void reactToNewMessage(Message m) {
        }

        @Override
        public void changeScene(String changeToScene) {
        }

        @Override
        public void initialize(URL location, ResourceBundle resources) {
        }
    };

    /**
     * Set directly by main or lazily by getController, so both paths hand out the same instance
     * once it exists.
     */
    public static volatile ClientController controller;

    /**
     * Null until changeWorkingGroup is called; after that it is never null because the lookup
     * falls back to Group.DEFAULT_GROUP.
     */
    private Group workingGroup;

    private SimpleIntegerProperty integerProperty = new SimpleIntegerProperty();

    private Message lastMessage;

    public SimpleIntegerProperty getIntegerProperty() {
        return integerProperty;
    }

    public Message lastMessage() {
        return lastMessage;
    }

    public HashMap<Group, GroupInformation> getKnownTeamMap() {
        return knownTeamMap;
    }

    public Group getWorkingGroup() {
        return workingGroup;
    }

    /**
     * The view and its listener receive this controller before the socket opens, and the group map
     * is only created once the connection succeeds.
     */
    public ClientController(String targetIp, int portToListenTo) {
        keepRunning = true;
        try {
            view = new ConsoleView(new ConsoleListener(this), this);
            Socket connectionSocket = new Socket(targetIp, portToListenTo);
            connection = new Connection(connectionSocket);
            knownTeamMap = new HashMap<Group, GroupInformation>();
            System.out.println("client started successfully");
        } catch (IOException e) {
            // Printing the trace is the only report; the close that follows ends the JVM, so no
            // caller ever receives a controller without a connection.
            e.printStackTrace();
            // without the server the client can do nothing
            close();
        }
    }

    /**
     * Falls back to the same localhost:1337 endpoint as main when no controller has been stored
     * yet.
     */
    public static ClientController getController() {
        if (controller != null) {
            return controller;
        }
        controller = new ClientController("localhost", 1337);
        return controller;
    }

    public boolean keepRunning() {
        return keepRunning;
    }

    /**
     * Linear scan over the group keys that returns the first exact, case-sensitive name match; for
     * example, an unknown name such as "foo" yields Group.DEFAULT_GROUP rather than null.
     */
    public Group getGroupByName(String groupName) {
        for (Group g : knownTeamMap.keySet()) {
            if (g.getName().equals(groupName)) {
                return g;
            }
        }
        return Group.DEFAULT_GROUP;
    }

    public UserLogin getSendingUser() {
        return loggedInUser;
    }

    /**
     * Ends the whole JVM with status -1 instead of returning, so nothing after a call to close
     * runs.
     */
    public void close() {
        System.exit(-1);
    }

    /**
     * Only clears the flag, so the loops stop before their next pass; a blocked read is not
     * interrupted, and the status argument is not used.
     */
    public void shutDown(int status) {
        keepRunning = false;
    }

    /**
     * Handles only server-status messages, and within a case the steps run in the same order:
     * update the local state, show the message on the console, then notify the view controller.
     */
    public void processMessage(Message message) {
        // Any message whose control header is not a ServerStatus is dropped here and goes no
        // further.
        if (message != null && message.getControlHeaderType().equals(ServerStatus.class)) {
            switch ((ServerStatus) message.getControlHeader()) {
                case LOGIN_SUCCESSFUL:
                    // Asserts run only with -ea; without that flag, a wrong extension type fails
                    // at the cast below with a ClassCastException.
                    assert message.getExtension().getType().equals(LoginData.class);
                    LoginData loginData = (LoginData) message.getExtension();
                    loggedInUser = loginData.getLoggedInUser();
                    // The server's map replaces the local one outright, so any group state built
                    // before login is discarded.
                    knownTeamMap = loginData.getGroupInformationMap();
                    System.out.println("loaded logindata ... - username: " + loggedInUser.getUserName());
                    view.displayMessage(message);
                    getViewController().reactToNewMessage(message);
                    break;

                // Unknown commands are neither shown nor forwarded.
                case COMMAND_UNKNOWN:
                    break;

                case ERR_EXECUTING_COMMAND:
                    view.displayMessage(message);
                    break;

                case LOGOUT_SUCCESSFUL:
                    // The user is replaced with the UserLogin the server sends back rather than
                    // set to null, so getSendingUser can still return a user after logout.
                    assert message.getExtension() != null && message.getExtension().getType().equals(UserLogin.class);
                    loggedInUser = (UserLogin) message.getExtension();
                    view.displayMessage(message);
                    break;

                case LOGIN_FAILED:
                case REGISTRATION_FAILED:
                    view.displayMessage(message);
                    viewController.reactToNewMessage(message);
                    break;

                case PERMISSION_DENIED:
                    view.displayMessage(message);
                    break;

                case REGISTRATION_SUCCESSFUL:
                    view.displayMessage(message);
                    viewController.reactToNewMessage(message);
                    break;

                case SESSION_EXPIRED:
                    view.displayMessage(message);
                    break;

                // A new poll is recorded twice, once as an entry in the chat history and once in
                // the group's poll list.
                case POLL_CREATED:
                    Poll newPoll = (Poll) message.getExtension();
                    // The message's group must already be a key of knownTeamMap; otherwise get
                    // returns null and the add call throws.
                    getKnownTeamMap().get(message.getGroup()).getMessagesInChatRoom().add(message);
                    knownTeamMap.get(message.getGroup()).getPolls().add(newPoll);
                    view.displayMessage(message);
                    viewController.reactToNewMessage(message);
                    break;

                case POLL_FINISHED:
                    System.out.println("poll finished");
                    getKnownTeamMap().get(message.getGroup()).getMessagesInChatRoom().add(message);
                    view.displayMessage(message);
                    viewController.reactToNewMessage(message);
                    break;

                case VOTE_SUCCESSFUL:
                    view.displayMessage(message);
                    viewController.reactToNewMessage(message);
                    break;

                case NEW_MESSAGE:
                    getKnownTeamMap().get(message.getGroup()).getMessagesInChatRoom().add(message);
                    view.displayMessage(message);
                    viewController.reactToNewMessage(message);
                    break;

                // Group creation leaves local state untouched and is neither shown nor forwarded.
                case GROUP_CREATED:
                    break;
                case VOTE_FAILED:
                    view.displayMessage(message);
                    break;

                case TASK_CHANGED:
                    getKnownTeamMap().get(message.getGroup()).getMessagesInChatRoom().add(message);
                    view.displayMessage(message);
                    viewController.reactToNewMessage(message);
                    break;

                case TASK_ADDED:
                    getKnownTeamMap().get(message.getGroup()).getMessagesInChatRoom().add(message);
                    view.displayMessage(message);
                    viewController.reactToNewMessage(message);
                    break;

                case ROLE_CHANGED:
                    getKnownTeamMap().get(message.getGroup()).getMessagesInChatRoom().add(message);
                    assert message.getExtension() != null && message.getExtension().getType().equals(Pair.class);
                    // The cast is unchecked; its generic types rely on the assert above only for
                    // the raw Pair type.
                    Pair<User, PermissionRole> userWithRole = (Pair<User, PermissionRole>) message.getExtension();
                    HashMap<User, PermissionRole> roleMap = knownTeamMap.get(message.getGroup()).getRoleMap();
                    // HashMap.put on an existing key keeps the old key object and only swaps the
                    // value, so removing first makes the received User instance the stored key.
                    roleMap.remove(userWithRole.getA());
                    roleMap.put(userWithRole.getA(), userWithRole.getB());
                    view.displayMessage(message);
                    viewController.reactToNewMessage(message);
                    break;

                case MEMBER_JOINED:
                    getKnownTeamMap().get(message.getGroup()).getMessagesInChatRoom().add(message);
                    assert message.getExtension() instanceof User;
                    User joinedUser = (User) message.getExtension();
                    // Every member who joins is given the USER role, overwriting any earlier entry
                    // for an equal user.
                    knownTeamMap.get(message.getGroup()).getRoleMap().put(joinedUser, PermissionRole.USER);
                    view.displayMessage(message);
                    viewController.reactToNewMessage(message);
                    break;

                case MEMBER_LEFT:
                    getKnownTeamMap().get(message.getGroup()).getMessagesInChatRoom().add(message);
                    view.displayMessage(message);
                    viewController.reactToNewMessage(message);
                    break;

                case PROFILE_CHANGE_SUCCESSFUL:
                    // The fields are copied into the existing loggedInUser object, so code holding
                    // that object sees the change; this case needs a logged-in user, since
                    // loggedInUser is dereferenced.
                    UserLogin changedUser = (UserLogin) message.getExtension();
                    loggedInUser.setProfilePic(changedUser.getProfilePic());
                    loggedInUser.setFirstName(changedUser.getFirstName());
                    loggedInUser.setLastName(changedUser.getLastName());
                    loggedInUser.setProfilePic(changedUser.getProfilePic());
                    loggedInUser.setPassword(changedUser.getPassword());
                    viewController.reactToNewMessage(message);
                    view.displayMessage(message);
                    break;

                case USERLIST_SEND:
                    viewController.reactToNewMessage(message);
                    view.displayMessage(message);
                    break;
                // Any status without its own case is still shown on the console and forwarded.
                default:
                    view.displayMessage(message);
                    viewController.reactToNewMessage(message);
            }
        } else {
            System.out.println("got unexpected Message header - throwing away message ... ");
        }
    }

    /**
     * Because % binds tighter than +, the value moves to 1 + (value mod 100000): 0 becomes 1,
     * 99999 becomes 100000, and 100000 wraps to 1, which keeps it within 1..100000.
     */
    private void incrementIntegerProperty() {
        getIntegerProperty().set(1 + getIntegerProperty().getValue() % 100000);
    }

    /**
     * Write failures are printed and swallowed, so the caller gets no signal that the message was
     * lost.
     */
    public void sendMessage(Message m) {
        try {
            connection.sendMessage(m);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the calling thread until keepRunning is cleared or the connection breaks, handling
     * each message before it reads the next.
     */
    public void listenToMessages() {
        // listen for messages
        Message m;
        while (keepRunning()) {
            try {
                m = connection.getNextMessage();
                // A null read is taken to mean the connection is gone, and the client exits.
                if (m == null) {
                    System.out.println("connection broke - shutting down");
                    close();
                } else {
                    processMessage(m);
                }
            } catch (IOException e) {
                // Read and deserialisation errors are printed, and the loop goes straight on to
                // the next read.
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Stores the instance in the static field before blocking in the receive loop, so
     * getController finds it rather than opening a second connection.
     */
    public static void main(String[] args) {
        controller = new ClientController("localhost", 1337);
        controller.listenToMessages();
    }

    /**
     * An unknown name selects Group.DEFAULT_GROUP instead of leaving the previous group in place.
     */
    public void changeWorkingGroup(String text) {
        workingGroup = getGroupByName(text);
    }

    /**
     * Replaces the no-op default, so view-controller notifications reach a screen only after this
     * call.
     */
    public void registerViewController(ViewController viewController) {
        this.viewController = viewController;
    }

    public ViewController getViewController() {
        return viewController;
    }
}
