/*
 * Checks that the server's database keeps users, groups, roles, messages, polls, votes and tasks
 * across commits, restarts, updates and shutdowns. Each test starts a server on a fresh database
 * and stops it afterwards. Clients act over sockets, then commit() forces a write, and the test
 * either reads tables through RunningServer.query or logs in again after restart() to see what was
 * restored. commit() waits for a numbered occurrence of a log line, so the commits counter belongs
 * to one server process and restart() resets it.
 */
package new_build.server.database;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import new_build.RunningServer;
import new_build.SocketClient;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;
import new_build.models.common.polls.Poll;
import new_build.models.common.polls.Vote;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.GroupInformation;
import new_build.models.network_organisation.LoginData;
import new_build.models.network_organisation.Pair;
import new_build.models.network_organisation.User;
import new_build.models.network_organisation.UserList;
import new_build.models.taskboard.EditTask;
import new_build.models.taskboard.State;
import new_build.models.taskboard.Task;
import new_build.server.constants.PermissionRole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PersistenceTest {
    /**
     * Yields the seven table counts joined by spaces as one string, so comparing two results shows
     * whether any table gained or lost rows.
     */
    private static final String ROWS = "SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM user), (SELECT COUNT(*) FROM groups), "
            + "(SELECT COUNT(*) FROM UserInGroup), (SELECT COUNT(*) FROM messages), (SELECT COUNT(*) FROM pollData), "
            + "(SELECT COUNT(*) FROM votes), (SELECT COUNT(*) FROM tasks))";
    private RunningServer server;
    /**
     * How many commits the current server process has finished; commit() waits for this count of
     * the disconnect log line.
     */
    private int commits;

    @BeforeEach
    void startOnFreshDatabase() throws Exception {
        RunningServer.freshDatabase();
        server = RunningServer.start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * Sends the console command and blocks until the log line has appeared once more than before:
     * the first commit waits for occurrence 1, the second for occurrence 2.
     */
    private void commit() throws Exception {
        Thread.sleep(1500); // a closed client's logout shares the database connections
        server.command("commit");
        server.await("Disconnected from all db", ++commits);
    }

    private void restart() throws Exception {
        // restart returns a new server object; the field is replaced so that stopServer stops the
        // live process.
        server = server.restart();
        commits = 0;
    }

    @Test
    void committedStateComesBackAfterRestartAndUpdate() throws Exception {
        try (SocketClient alice = new SocketClient(); SocketClient bob = new SocketClient()) {
            alice.register("alice", "pw");
            bob.register("bob", "pw");
            alice.login("alice", "pw");
            Group team1 = alice.createGroup("team1", "pw");
            alice.send(Command.SENDMESSAGE, Group.DEFAULT_GROUP, "hello default", null);
            alice.await(ServerStatus.NEW_MESSAGE);
            alice.send(Command.SENDMESSAGE, team1, "hello team1", null);
            alice.await(ServerStatus.NEW_MESSAGE);
            alice.send(Command.GET_ALL_USERS, team1, "getallusers", null);
            UserList users = (UserList) alice.await(ServerStatus.USERLIST_SEND).getExtension();
            // GET_ALL_USERS lists bob even though he is not yet a member of team1, which is how
            // his User is obtained for addMember.
            User bobUser = users.getUsersWithRole().stream().map(Pair::getA).filter(u -> u.getUserName().equals("bob")).findFirst().orElseThrow();
            alice.addMember(team1, bobUser);
            alice.send(Command.CHANGEROLE, team1, "", new Pair<>(bobUser, PermissionRole.TEAMLEADER));
            alice.await(ServerStatus.ROLE_CHANGED);
            addPollAndVote(alice, team1, "pizza?", true);
            int task = alice.addApprovedTask(team1, "report");
            alice.send(Command.CHANGETASK, team1, "", new EditTask(task, null, alice.user()));
            alice.await(ServerStatus.TASK_CHANGED);
        }
        // Two commits in a row with no new activity must leave every row count the same, so
        // repeated commits insert no duplicates.
        commit();
        String rows = RunningServer.query(ROWS);
        commit();
        assertEquals(rows, RunningServer.query(ROWS));
        restart();
        try (SocketClient alice = new SocketClient()) {
            // After the restart, all state comes from the database, which assertRestored checks
            // from alice's login data.
            assertRestored(alice.login("alice", "pw"));
        }
        commit();
        assertEquals(rows, RunningServer.query(ROWS));
        // online logs in before the update and alice logs in after it; both must see the restored
        // state and still get broadcasts.
        try (SocketClient online = new SocketClient(); SocketClient alice = new SocketClient()) {
            online.login("alice", "pw");
            server.command("update");
            // Waits until the task database disconnect line has appeared two more times than it
            // had before the update command.
            server.await("Successfully disconnected from TaskDatabase", server.count("Successfully disconnected from TaskDatabase") + 2);
            assertRestored(alice.login("alice", "pw"));
            // who was online before the update still hears the groups
            online.send(Command.SENDMESSAGE, Group.DEFAULT_GROUP, "after update", null);
            assertEquals("after update", online.await(ServerStatus.NEW_MESSAGE).getContent());
        }
    }

    /**
     * Expects exactly the two groups from the first test, one message from alice in each, bob as
     * team leader and alice as admin of team1, alice's yes vote on the poll, and the task assigned
     * to alice.
     */
    private static void assertRestored(LoginData data) {
        assertEquals(2, data.getGroupInformationMap().size());
        GroupInformation defaultGroup = data.getGroupInformationMap().get(SocketClient.group(data, "default"));
        GroupInformation team1 = data.getGroupInformationMap().get(SocketClient.group(data, "team1"));
        for (Map.Entry<GroupInformation, String> chat : Map.of(defaultGroup, "hello default", team1, "hello team1").entrySet()) {
            assertEquals(1, chat.getKey().getMessagesInChatRoom().size());
            Message m = chat.getKey().getMessagesInChatRoom().getFirst();
            assertEquals(chat.getValue(), m.getContent());
            assertEquals("alice", m.getSendingUser().getUserName());
        }
        // The lookup key is a bare User named bob with id 0 and empty names, so the stored key
        // must match it on those terms.
        assertEquals(PermissionRole.TEAMLEADER, team1.getRoleMap().get(new User(0, "bob", "", "", null)));
        assertEquals(PermissionRole.ADMIN, team1.getRoleMap().get(data.getLoggedInUser().removePassword()));
        Poll poll = team1.getPolls().getFirst();
        assertEquals("pizza?", poll.getPollText());
        assertEquals("alice", poll.getVotesFor().getFirst().getUserName());
        Task task = team1.getTasks().getFirst();
        assertEquals("alice", task.getUser().getUserName());
        // The task was only reassigned, so it keeps its starting state.
        assertEquals(State.PLANNED, task.getState());
    }

    @Test
    void membershipsAreStoredWithTheRolesCode() throws Exception {
        try (SocketClient alice = new SocketClient()) {
            alice.register("alice", "pw");
            alice.login("alice", "pw");
            Group team1 = alice.createGroup("team1", "pw");
            commit();
            String userId = RunningServer.query("SELECT userID FROM user WHERE username = 'alice'");
            // The creator's membership in team1 and her membership in the default group (id -1)
            // are stored as numeric role codes, read back as strings.
            assertEquals("7", RunningServer.query("SELECT permissionRole FROM UserInGroup WHERE groupID = " + team1.getId() + " AND userID = " + userId));
            assertEquals("1", RunningServer.query("SELECT permissionRole FROM UserInGroup WHERE groupID = -1 AND userID = " + userId));
        }
    }

    @Test
    void registeredUsersGetIdsOfTheirOwn() throws Exception {
        try (SocketClient client = new SocketClient()) {
            client.register("alice", "pw");
            client.register("bob", "pw");
            LoginData alice = client.login("alice", "pw");
            // Logging out on the same connection lets bob log in over it, so both ids come from
            // one socket.
            client.send(Command.LOGOUT, Group.DEFAULT_GROUP, "", null);
            client.await(ServerStatus.LOGOUT_SUCCESSFUL);
            LoginData bob = client.login("bob", "pw");
            assertNotEquals(alice.getLoggedInUser().getID(), bob.getLoggedInUser().getID());
        }
        commit();
        // Each registered user has exactly one default-group membership, and each membership row
        // joins to a stored user.
        assertEquals("2", RunningServer.query("SELECT COUNT(DISTINCT userID) FROM UserInGroup WHERE groupID = -1"));
        assertEquals("2", RunningServer.query("SELECT COUNT(*) FROM user u JOIN UserInGroup g ON u.userID = g.userID"));
        restart();
        try (SocketClient client = new SocketClient()) {
            client.register("carol", "pw");
            // After the restart a new user gets an id above the two already stored, so ids
            // continue past the saved rows.
            assertTrue(client.login("carol", "pw").getLoggedInUser().getID() > 2);
        }
    }

    @Test
    void messageIsStoredOnceHoweverManyCommitsRun() throws Exception {
        try (SocketClient alice = new SocketClient()) {
            alice.register("alice", "pw");
            alice.login("alice", "pw");
            alice.send(Command.SENDMESSAGE, Group.DEFAULT_GROUP, "once", null);
            alice.await(ServerStatus.NEW_MESSAGE);
        }
        // Two commits, then a restart followed by another commit, must leave exactly one message
        // row.
        commit();
        commit();
        assertEquals("1", RunningServer.query("SELECT COUNT(*) FROM messages"));
        restart();
        commit();
        assertEquals("1", RunningServer.query("SELECT COUNT(*) FROM messages"));
    }

    @Test
    void changedVoteReplacesTheStoredOne() throws Exception {
        try (SocketClient alice = new SocketClient()) {
            alice.register("alice", "pw");
            alice.register("bob", "pw"); // a member who hasn't voted keeps the poll running
            alice.login("alice", "pw");
            addPollAndVote(alice, Group.DEFAULT_GROUP, "pizza?", true);
            commit();
            // The poll id is read from pollData, which holds only this poll; alice switches her
            // vote to no.
            alice.send(Command.VOTE_POLL, Group.DEFAULT_GROUP, "", new Vote(Integer.parseInt(RunningServer.query("SELECT pollID FROM pollData")), false));
            alice.await(ServerStatus.VOTE_SUCCESSFUL);
        }
        commit();
        // GROUP_CONCAT gives "0" only if a single vote row remains and it holds no; keeping both
        // votes would give two values.
        assertEquals("0", RunningServer.query("SELECT GROUP_CONCAT(vote) FROM votes"));
    }

    @Test
    void removedMemberIsToldAndHearsTheGroupNoMore() throws Exception {
        try (SocketClient ana = new SocketClient(); SocketClient ben = new SocketClient()) {
            ana.register("ana", "pw");
            ben.register("ben", "pw");
            ana.login("ana", "pw");
            ben.login("ben", "pw");
            ana.addMember(ana.createGroup("roles", "pw"), ben.user().removePassword());
        }
        commit();
        restart(); // a member listens to a group that he was added to once it is stored
        try (SocketClient ana = new SocketClient(); SocketClient ben = new SocketClient()) {
            Group team = SocketClient.group(ana.login("ana", "pw"), "roles");
            ben.login("ben", "pw");
            ana.send(Command.REMOVEUSER, team, "", ben.user().removePassword());
            // The removed member receives MEMBER_LEFT, yet he can still send and receive messages
            // in the default group.
            ben.await(ServerStatus.MEMBER_LEFT);
            ana.send(Command.SENDMESSAGE, team, "after ben left", null);
            ana.await(ServerStatus.NEW_MESSAGE);
            ben.send(Command.SENDMESSAGE, Group.DEFAULT_GROUP, "ben in default", null);
            assertEquals("ben in default", ben.await(ServerStatus.NEW_MESSAGE).getContent());
        }
    }

    @Test
    void shutdownWithClientsOnlineStoresThemAndEnds() throws Exception {
        SocketClient[] clients = {new SocketClient(), new SocketClient(), new SocketClient()};
        for (int i = 0; i < clients.length; i++) {
            clients[i].register("user" + i, "pw");
            clients[i].login("user" + i, "pw");
            clients[i].send(Command.SENDMESSAGE, Group.DEFAULT_GROUP, "from user" + i, null);
            clients[i].await(ServerStatus.NEW_MESSAGE);
        }
        // Shuts down while all three clients are still connected; their three users and three
        // messages must be in the database afterwards.
        server.shutdown();
        assertEquals("3 3", RunningServer.query("SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM user), (SELECT COUNT(*) FROM messages))"));
        for (SocketClient client : clients) {
            // The clients are closed only after the shutdown, so it happens with them online.
            client.close();
        }
    }

    @Test
    void finishedPollsLineComesBackFromSystem() throws Exception {
        try (SocketClient alice = new SocketClient()) {
            alice.register("alice", "pw");
            alice.login("alice", "pw");
            addPollAndVote(alice, Group.DEFAULT_GROUP, "pizza?", true); // alice's is the last vote
        }
        commit();
        restart();
        try (SocketClient alice = new SocketClient()) {
            // After the restart, the first message in the default group is the poll-finished line,
            // sent under the SYSTEM name.
            Message finished = alice.login("alice", "pw").getGroupInformationMap().get(Group.DEFAULT_GROUP)
                    .getMessagesInChatRoom().getFirst();
            assertEquals(ServerStatus.POLL_FINISHED, finished.getControlHeader());
            assertEquals("SYSTEM", finished.getSendingUser().getFirstName());
        }
        commit();
        server.shutdown();
    }

    @Test
    void pollsAndVotesKeepTheirIdsWhenMadeInAnotherOrderThanTheGroups() throws Exception {
        try (SocketClient pam = new SocketClient()) {
            pam.register("pam", "pw");
            pam.login("pam", "pw");
            Group older = pam.createGroup("older", "pw");
            Group newer = pam.createGroup("newer", "pw");
            addPollAndVote(pam, newer, "poll of newer", true);
            addPollAndVote(pam, older, "poll of older", false);
        }
        commit();
        commit();
        restart();
        try (SocketClient pam = new SocketClient()) {
            LoginData data = pam.login("pam", "pw");
            // "1/0" means one yes and no no votes, matching the vote given in addPollAndVote.
            assertEquals("[poll of newer 1/0]", polls(data, "newer"));
            assertEquals("[poll of older 0/1]", polls(data, "older"));
            // A poll made after the restart must get an id that doesn't clash with the loaded
            // ones; after the next restart older holds two polls and pollData three.
            addPollAndVote(pam, SocketClient.group(data, "older"), "poll after restart", true);
        }
        restart();
        try (SocketClient pam = new SocketClient()) {
            LoginData data = pam.login("pam", "pw");
            assertEquals("[poll after restart 1/0, poll of older 0/1]", polls(data, "older"));
            assertEquals("[poll of newer 1/0]", polls(data, "newer"));
        }
        assertEquals("3", RunningServer.query("SELECT COUNT(*) FROM pollData"));
    }

    private static void addPollAndVote(SocketClient client, Group group, String text, boolean vote) throws Exception {
        // The due date is tomorrow so the poll is still open when the vote is cast.
        client.send(Command.ADDPOLL, group, "", new Poll(0, text, Date.valueOf(LocalDate.now().plusDays(1))));
        Poll poll = (Poll) client.await(ServerStatus.POLL_CREATED).getExtension();
        client.send(Command.VOTE_POLL, group, "", new Vote(poll.getPollID(), vote));
        client.await(ServerStatus.VOTE_SUCCESSFUL);
    }

    /** The group's polls, each as its text and its yes/no votes, in the order of their texts. */
    private static String polls(LoginData data, String group) {
        // Sorting the entries makes the result independent of load order: older after the second
        // restart gives "[poll after restart 1/0, poll of older 0/1]".
        return data.getGroupInformationMap().get(SocketClient.group(data, group)).getPolls().stream()
                .map(p -> p.getPollText() + " " + p.getVotesFor().size() + "/" + p.getVotesAgainst().size()).sorted().toList().toString();
    }
}
