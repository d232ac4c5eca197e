/*
 * Test driver that runs a real ClientController against the server on localhost:1337 and registers
 * itself as the controller's view. Every message the controller hands to its view lands in two
 * collections: a queue that await consumes in order, and a list that got searches without
 * consuming. send builds messages from the controller's current sending user, and registerAndLogin
 * chains registration and login, waiting for each reply.
 */
package new_build;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import new_build.client.controller.ClientController;
import new_build.client.view.sepboard.GUIview.controller.ViewController;
import new_build.models.common.data.Sendable;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.UserLogin;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The program's own ClientController, listening on a thread as the GUI runs it, with this class as
 * its screen: what the controller hands to its screen can be awaited.
 */
public class ProgramClient implements ViewController {
    public final ClientController controller = new ClientController("localhost", 1337);
    private final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();
    /**
     * A CopyOnWriteArrayList lets got stream over it while the listener thread appends to it.
     */
    private final List<Message> all = new CopyOnWriteArrayList<>();

    public ProgramClient() {
        controller.registerViewController(this);
        Thread listener = new Thread(controller::listenToMessages);
        listener.setDaemon(true);
        listener.start();
    }

    @Override
    public void reactToNewMessage(Message m) {
        // Runs on the listener thread; the unbounded queue's add never blocks.
        received.add(m);
        all.add(m);
    }

    @Override
    public void changeScene(String changeToScene) {
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    public void send(Command command, Group group, String content, Sendable extension) {
        // The sending user is read at send time, so messages sent before login carry whatever user
        // the controller holds then.
        controller.sendMessage(new Message(group, command, controller.getSendingUser(), content, extension));
    }

    /** The next message handed to the screen with this status; others before it are passed over. */
    public Message await(ServerStatus status) throws InterruptedException {
        // Each poll waits up to 10 seconds. Messages with other statuses are consumed and dropped,
        // so a later await cannot see them, and only a 10-second silence ends the loop.
        for (Message m = received.poll(10, TimeUnit.SECONDS); m != null; m = received.poll(10, TimeUnit.SECONDS)) {
            if (m.getControlHeader() == status) {
                return m;
            }
        }
        // fail throws, so its generic return value is never produced.
        return fail("no " + status);
    }

    public boolean got(ServerStatus status) {
        return all.stream().anyMatch(m -> m.getControlHeader() == status);
    }

    public void registerAndLogin(String userName, String firstName) throws InterruptedException {
        // Registers with id 0 and password "pw"; the login content below is the name and that
        // password, separated by one space.
        send(Command.REGISTER, Group.DEFAULT_GROUP, "", new UserLogin(0, userName, firstName, "L", "pw", null));
        await(ServerStatus.REGISTRATION_SUCCESSFUL);
        send(Command.LOGIN, Group.DEFAULT_GROUP, userName + " pw", null);
        await(ServerStatus.LOGIN_SUCCESSFUL);
    }
}
