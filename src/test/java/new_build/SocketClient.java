/*
 * Test helper that opens a TCP connection to the server on localhost port 1337, wraps it in the
 * program's Connection and drives it with Message objects the way a real client does. A daemon
 * reader thread moves each incoming Message into a blocking queue, and await drains that queue
 * until a reply with the wanted ServerStatus arrives, dropping replies with other statuses on the
 * way. The user field starts null and is set by login, and send stamps each outgoing Message with
 * it, so commands that need a logged-in sender must come after login. Higher-level steps such as
 * createGroup and addApprovedTask are chains of send and await that depend on the server's replies
 * arriving in the expected sequence.
 */
package new_build;

import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import new_build.models.common.data.Sendable;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;
import new_build.models.network_organisation.Connection;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.LoginData;
import new_build.models.network_organisation.User;
import new_build.models.network_organisation.UserLogin;
import new_build.models.taskboard.EditTask;
import new_build.models.taskboard.State;
import new_build.models.taskboard.Task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * A socket client that speaks to the server with the program's Connection.
 */
public class SocketClient implements AutoCloseable {
    private final Socket socket;
    private final Connection connection;
    /**
     * Filled only by the reader thread and emptied only by await; it is unbounded, so the reader
     * never blocks on it.
     */
    private final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();
    /**
     * Null until login succeeds; createGroup replaces it through its own call to login.
     */
    private UserLogin user;

    public SocketClient() throws Exception {
        // Fixed host and port, so the server under test must already be listening or the
        // constructor throws.
        socket = new Socket("localhost", 1337);
        connection = new Connection(socket);
        Thread reader = new Thread(() -> {
            try {
                // The loop ends when getNextMessage gives null or throws, and either way the
                // thread ends quietly; after that, await can only time out.
                for (Message m = connection.getNextMessage(); m != null; m = connection.getNextMessage()) {
                    received.add(m);
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so a reader left blocked on the socket does not keep the test JVM
        // alive.
        reader.setDaemon(true);
        reader.start();
    }

    public void send(Command command, Group group, String content, Sendable extension) {
        try {
            // The sender is whatever login stored, which is null before login; a failing send
            // fails the current test instead of throwing to the caller.
            connection.sendMessage(new Message(group, command, user, content, extension));
        } catch (Exception e) {
            fail(e);
        }
    }

    /** The next reply with this status; replies with other statuses before it are passed over. */
    public Message await(ServerStatus status) throws InterruptedException {
        // Each poll waits up to ten seconds, so the wait starts again after every reply that is
        // passed over, and only ten seconds of silence ends the loop. Replies skipped here are
        // removed from the queue and cannot be awaited later.
        for (Message m = received.poll(10, TimeUnit.SECONDS); m != null; m = received.poll(10, TimeUnit.SECONDS)) {
            if (m.getControlHeader() == status) {
                return m;
            }
        }
        // fail is generic in its return type and always throws, so this return never yields a
        // value.
        return fail("no " + status);
    }

    public void register(String userName, String password) throws InterruptedException {
        // The id is 0, and the first and last names come from the user name, so ada becomes adaF
        // and adaL; on a fresh client the message goes out with a null user.
        send(Command.REGISTER, Group.DEFAULT_GROUP, "", new UserLogin(0, userName, userName + "F", userName + "L", password, null));
        // await returns only a reply with this status, so the assertion holds whenever await
        // returns; a missing reply fails inside await.
        assertEquals(ServerStatus.REGISTRATION_SUCCESSFUL, await(ServerStatus.REGISTRATION_SUCCESSFUL).getControlHeader());
    }

    public LoginData login(String userName, String password) throws InterruptedException {
        // Login takes the user name and password as one content string separated by a space, for
        // example "ada pw".
        send(Command.LOGIN, Group.DEFAULT_GROUP, userName + " " + password, null);
        // A LOGIN_FAILED reply is passed over, so a wrong password shows up as a ten-second
        // timeout failure and not as a ClassCastException.
        LoginData data = (LoginData) await(ServerStatus.LOGIN_SUCCESSFUL).getExtension();
        user = data.getLoggedInUser();
        return data;
    }

    /** Creates a group and logs in again, which is how a client learns of the new group. */
    public Group createGroup(String name, String password) throws InterruptedException {
        send(Command.ADDGROUP, Group.DEFAULT_GROUP, name, null);
        await(ServerStatus.GROUP_CREATED);
        send(Command.LOGOUT, Group.DEFAULT_GROUP, "", null);
        await(ServerStatus.LOGOUT_SUCCESSFUL);
        // The password must be the account's current one, because the new login uses it, and the
        // group is then looked up by name in that login's data.
        return group(login(user.getUserName(), password), name);
    }

    /** As the group's admin: adds the user to it. */
    public void addMember(Group team, User member) throws InterruptedException {
        send(Command.ADDUSER, team, "", member);
        await(ServerStatus.MEMBER_JOINED);
    }

    /** As the group's admin: adds a task and approves it; gives its id. */
    public int addApprovedTask(Group team, String title) throws InterruptedException {
        send(Command.ADDTASK, team, "taskboard message", new Task(title, "content", team));
        // The TASK_ADDED reply carries the stored Task, whose id is needed to change its state.
        int id = ((Task) await(ServerStatus.TASK_ADDED).getExtension()).getTaskID();
        // Moving the task to PLANNED is the approving step here.
        send(Command.CHANGETASK, team, "", new EditTask(id, State.PLANNED, null));
        await(ServerStatus.TASK_CHANGED);
        return id;
    }

    public static Group group(LoginData data, String name) {
        // Gives the first group whose name matches; orElseThrow throws NoSuchElementException when
        // the login data lists no such group, for example when a group was created but the user
        // has not logged in again.
        return data.getGroupInformationMap().keySet().stream().filter(g -> g.getName().equals(name)).findFirst().orElseThrow();
    }

    public UserLogin user() {
        return user;
    }

    @Override
    public void close() throws Exception {
        // Closing the socket is the only cleanup, and the reader thread is not stopped here.
        socket.close();
    }
}
