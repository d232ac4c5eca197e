/*
 * Exercises the server's command handling with several connected clients and checks which client
 * receives which reply. The server is started once in @BeforeAll for the whole class, so the tests
 * register different user names. Each test sends commands through ProgramClient or SocketClient
 * and blocks on an expected ServerStatus, so the assertions depend on the order in which replies
 * reach each client. SocketClient instances are closed by try-with-resources.
 */
package new_build.server.control.io;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import new_build.ProgramClient;
import new_build.RunningServer;
import new_build.SocketClient;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.Pair;
import new_build.models.network_organisation.UserLogin;
import new_build.models.taskboard.EditTask;
import new_build.models.taskboard.State;
import new_build.models.taskboard.Task;
import new_build.server.constants.PermissionRole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class ConnectionProcessorTest {

    /**
     * Runs once before any test; every test in the class talks to the server reached through
     * RunningServer.shared().
     */
    @BeforeAll
    static void startServer() throws Exception {
        RunningServer.shared();
    }

    @Test
    void profileChangeIsAnsweredToTheChangingUserAlone() throws Exception {
        ProgramClient alice = new ProgramClient();
        ProgramClient bob = new ProgramClient();
        alice.registerAndLogin("alice", "Alice");
        bob.registerAndLogin("bob", "Bob");
        // Only alice sends the profile change; the rest of the test shows that bob's identity and
        // replies are untouched by it.
        alice.send(Command.CHANGEUSER, Group.DEFAULT_GROUP, null, new UserLogin(-1, "alice", "Alicia", "L", "new", null));
        alice.await(ServerStatus.PROFILE_CHANGE_SUCCESSFUL);
        // The new password is read from alice's own controller, so the success reply must have
        // updated her local sending user.
        assertEquals("new", alice.controller.getSendingUser().getPassword());
        alice.send(Command.SENDMESSAGE, Group.DEFAULT_GROUP, "renamed", null);
        assertEquals("Alicia", alice.await(ServerStatus.NEW_MESSAGE).getSendingUser().getFirstName());
        // bob also receives alice's broadcast in the default group; awaiting it here keeps it from
        // being taken as bob's own message below.
        bob.await(ServerStatus.NEW_MESSAGE);
        bob.send(Command.SENDMESSAGE, Group.DEFAULT_GROUP, "still bob", null);
        Message fromBob = bob.await(ServerStatus.NEW_MESSAGE);
        assertEquals("still bob", fromBob.getContent());
        assertEquals("Bob", fromBob.getSendingUser().getFirstName());
        // bob must never have received the confirmation meant for alice.
        assertFalse(bob.got(ServerStatus.PROFILE_CHANGE_SUCCESSFUL));
    }

    @Test
    void memberMovesOwnTaskButNotAnotherUsers() throws Exception {
        try (SocketClient alice = new SocketClient(); SocketClient bob = new SocketClient()) {
            alice.register("tina", "pw");
            bob.register("tom", "pw");
            alice.login("tina", "pw");
            bob.login("tom", "pw");
            Group team = alice.createGroup("tasks", "pw");
            // bob joins alice's group with the password stripped from his user.
            alice.addMember(team, bob.user().removePassword());
            int own = alice.addApprovedTask(team, "own");
            int others = alice.addApprovedTask(team, "others");
            alice.send(Command.CHANGETASK, team, "", new EditTask(others, null, alice.user()));
            alice.await(ServerStatus.TASK_CHANGED);
            // An EditTask with a user and a null state changes only the assignee; bob takes the
            // task named "own".
            bob.send(Command.CHANGETASK, team, "", new EditTask(own, null, bob.user()));
            // alice, as a group member, is also told of bob's change, and the task now names tom.
            assertEquals("tom", ((Task) alice.await(ServerStatus.TASK_CHANGED).getExtension()).getUser().getUserName());
            // bob moves his own task through two states; each move is broadcast to alice with the
            // new state.
            for (State state : new State[] {State.IN_PROGRESS, State.FINISHED}) {
                bob.send(Command.CHANGETASK, team, "", new EditTask(own, state, null));
                assertEquals(state, ((Task) alice.await(ServerStatus.TASK_CHANGED).getExtension()).getState());
            }
            // The task assigned to alice can't be moved by bob, so only a denial comes back to
            // him.
            bob.send(Command.CHANGETASK, team, "", new EditTask(others, State.IN_PROGRESS, null));
            bob.await(ServerStatus.PERMISSION_DENIED);
        }
    }

    @Test
    void roleChangeSparesTheAdminAndNeedsAUserAndARole() throws Exception {
        try (SocketClient ana = new SocketClient()) {
            ana.register("ana", "pw");
            ana.login("ana", "pw");
            Group team = ana.createGroup("roles", "pw");
            // ana created the group, so she holds the admin role there, and her attempt to lower
            // her own role is refused.
            ana.send(Command.CHANGEROLE, team, "", new Pair<>(ana.user().removePassword(), PermissionRole.USER));
            ana.await(ServerStatus.PERMISSION_DENIED);
            // The role is sent as the string "USER" instead of a PermissionRole, so the pair is
            // rejected with the fixed error text asserted below.
            ana.send(Command.CHANGEROLE, team, "", new Pair<>(ana.user().removePassword(), "USER"));
            assertEquals("no Role-Pair send with Command", ana.await(ServerStatus.ERR_EXECUTING_COMMAND).getContent());
        }
    }
}
