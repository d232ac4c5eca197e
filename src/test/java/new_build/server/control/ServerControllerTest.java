/*
 * Exercises the server over raw sockets through SocketClient, with every test here using one
 * shared server fetched once for the class. The tests cover registration and login, one user per
 * connection, user objects that reach others without passwords, a second server on the taken port
 * shutting itself down, and a closed socket ending its connection and recording the user's logout
 * in the database. Each test uses its own user names because the tests share the server's stored
 * users.
 */
package new_build.server.control;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import new_build.RunningServer;
import new_build.SocketClient;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.ServerStatus;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.LoginData;
import new_build.models.network_organisation.Pair;
import new_build.models.network_organisation.UserList;
import new_build.models.network_organisation.UserLogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServerControllerTest {
    /**
     * Kept for the log checks in the closing-socket test.
     */
    private static RunningServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = RunningServer.shared();
    }

    @Test
    void registeredUserLogsInAndGetsTheDefaultGroup() throws Exception {
        try (SocketClient client = new SocketClient()) {
            client.register("ada", "pw");
            LoginData data = client.login("ada", "pw");
            assertEquals("ada", data.getLoggedInUser().getUserName());
            // A newly registered user must find the default group in the first login's data.
            assertTrue(data.getGroupInformationMap().containsKey(Group.DEFAULT_GROUP));
        }
    }

    @Test
    void loginAndRegistrationRefuseWhatTheRulesRefuse() throws Exception {
        try (SocketClient client = new SocketClient()) {
            client.register("eve", "pw");
            // A second registration of the same name is refused whether or not the password
            // matches.
            client.send(Command.REGISTER, Group.DEFAULT_GROUP, "", new UserLogin(0, "eve", "E", "V", "pw", null));
            assertEquals("user already exists", client.await(ServerStatus.ERR_EXECUTING_COMMAND).getContent());
            client.send(Command.REGISTER, Group.DEFAULT_GROUP, "", new UserLogin(0, "eve", "E", "V", "other", null));
            assertEquals("user already exists", client.await(ServerStatus.ERR_EXECUTING_COMMAND).getContent());
            client.send(Command.LOGIN, Group.DEFAULT_GROUP, "eve other", null);
            // The wrong password is awaited directly, because login() would pass over LOGIN_FAILED
            // until it times out.
            client.await(ServerStatus.LOGIN_FAILED);
            client.login("eve", "pw");
            // a connection holds one user at a time
            client.send(Command.LOGIN, Group.DEFAULT_GROUP, "eve pw", null);
            client.await(ServerStatus.LOGIN_FAILED);
        }
    }

    @Test
    void otherUsersComeWithoutTheirPasswords() throws Exception {
        try (SocketClient newcomer = new SocketClient(); SocketClient admin = new SocketClient()) {
            newcomer.register("nina", "secret");
            admin.register("olaf", "pw");
            LoginData data = admin.login("olaf", "pw");
            // Role map keys must never be UserLogin objects, which carry the password.
            assertTrue(data.getGroupInformationMap().get(Group.DEFAULT_GROUP).getRoleMap().keySet().stream()
                    .noneMatch(u -> u instanceof UserLogin));
            Group team = admin.createGroup("olafs", "pw");
            // The user list for the new group is requested and checked the same way.
            admin.send(Command.GET_ALL_USERS, team, "", null);
            UserList users = (UserList) admin.await(ServerStatus.USERLIST_SEND).getExtension();
            assertTrue(users.getUsersWithRole().stream().map(Pair::getA).noneMatch(u -> u instanceof UserLogin));
        }
    }

    @Test
    void secondServerOnTheTakenPortEnds() throws Exception {
        // Starts a second server process and waits for its shutdown line; the port is already held
        // by the shared server.
        RunningServer.program("new_build.server.control.ServerController", "Shutting down server");
    }

    @Test
    void closedSocketEndsItsConnectionAndLogsTheUserOut() throws Exception {
        Thread.sleep(1500); // other tests' connections end first
        // Counts the connections closed so far, so that only this test's close is measured.
        int closedBefore = server.count("Connection closed");
        try (SocketClient client = new SocketClient()) {
            client.register("quitter", "pw");
            client.login("quitter", "pw");
            // commit is typed on the server console, and its log line is awaited before the socket
            // closes.
            server.command("commit");
            server.await("Disconnected from all db");
        }
        // Waits for the count to reach one more than before, which is this socket's close.
        server.await("Connection closed", closedBefore + 1);
        // The logout time must have been written for quitter when the connection ended.
        assertNotNull(RunningServer.query("SELECT lastLogout FROM user WHERE username = 'quitter'"));
        Thread.sleep(1000);
        // After another second, no extra close has been logged and no EOFException has appeared.
        assertEquals(closedBefore + 1, server.count("Connection closed"));
        assertEquals(0, server.count("EOFException"));
        try (SocketClient next = new SocketClient()) {
            // A new connection can log quitter in again.
            next.login("quitter", "pw");
        }
    }
}
