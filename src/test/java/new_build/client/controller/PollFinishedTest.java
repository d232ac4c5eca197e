/*
 * Checks that a poll finished by votes reaches a client whose controller has no chat open. Two
 * program clients log in to the default group, alice creates a poll due tomorrow, both vote, and
 * both must receive POLL_FINISHED. Bob's controller must then hold the finished-poll message in
 * the default group's chat history with no working group set, and still send and receive a chat
 * message afterwards.
 */
package new_build.client.controller;

import java.sql.Date;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import new_build.ProgramClient;
import new_build.RunningServer;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.ServerStatus;
import new_build.models.common.polls.Poll;
import new_build.models.common.polls.Vote;
import new_build.models.network_organisation.Group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PollFinishedTest {

    @Test
    void finishedPollReachesAClientWithNoChatOpen() throws Exception {
        RunningServer.shared();
        ProgramClient alice = new ProgramClient();
        ProgramClient bob = new ProgramClient();
        alice.registerAndLogin("alice", "Alice");
        bob.registerAndLogin("bob", "Bob");
        // The request carries id 0, and the real id comes from the POLL_CREATED reply that bob
        // receives.
        alice.send(Command.ADDPOLL, Group.DEFAULT_GROUP, "", new Poll(0, "pizza?", Date.valueOf(LocalDate.now().plusDays(1))));
        int pollId = ((Poll) bob.await(ServerStatus.POLL_CREATED).getExtension()).getPollID();
        alice.send(Command.VOTE_POLL, Group.DEFAULT_GROUP, "", new Vote(pollId, true));
        bob.send(Command.VOTE_POLL, Group.DEFAULT_GROUP, "", new Vote(pollId, false));
        // Each await passes over any other replies that arrive before the finish.
        alice.await(ServerStatus.POLL_FINISHED);
        bob.await(ServerStatus.POLL_FINISHED);
        // A null working group means bob never opened a chat, which is the case under test.
        assertNull(bob.controller.getWorkingGroup());
        assertTrue(bob.controller.getKnownTeamMap().get(Group.DEFAULT_GROUP).getMessagesInChatRoom().stream()
                .anyMatch(m -> m.getControlHeader() == ServerStatus.POLL_FINISHED));
        // Sending afterwards shows that bob's client keeps chatting once the poll has finished.
        bob.send(Command.SENDMESSAGE, Group.DEFAULT_GROUP, "after the poll", null);
        assertEquals("after the poll", bob.await(ServerStatus.NEW_MESSAGE).getContent());
    }
}
