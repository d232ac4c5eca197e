/*
 * Prepares data over sockets, restarts the server and then checks the JavaFX task board as bob.
 * ada registers, creates team, adds bob and approves report; after the restart, bob logs in
 * through the screens and opens team's board. While the board is open, ada adds and approves
 * slides over a new socket, so the board must take it in live. bob then claims the marked row, and
 * the board must show report taken by bob and slides still without a user.
 */
package new_build.client.view.sepboard.GUIview.controller;

import javafx.scene.control.Label;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.Test;

import new_build.RunningServer;
import new_build.Screens;
import new_build.SocketClient;
import new_build.models.network_organisation.Group;

import static new_build.Screens.await;
import static new_build.Screens.click;
import static new_build.Screens.find;
import static new_build.Screens.login;
import static new_build.Screens.mark;
import static new_build.Screens.onFx;
import static new_build.Screens.open;
import static new_build.Screens.screenshot;
import static new_build.Screens.until;

/**
 * A plain member claims an approved task on the task board. The server lists a group that a member
 * was added to in the member's hub once it has stored the group and started again.
 */
class MemberTaskboardTest {

    @Test
    void memberClaimsAnApprovedTask() throws Exception {
        // Starts from a fresh database and a server of its own instead of the shared one, because
        // this server is restarted below.
        RunningServer.freshDatabase();
        RunningServer server = RunningServer.start();
        try (SocketClient ada = new SocketClient(); SocketClient bob = new SocketClient()) {
            ada.register("ada", "pw");
            bob.register("bob", "pw");
            ada.login("ada", "pw");
            bob.login("bob", "pw");
            Group team = ada.createGroup("team", "pw");
            // bob's own UserLogin, with its password removed, is the member sent in the ADDUSER
            // message.
            ada.addMember(team, bob.user().removePassword());
            ada.addApprovedTask(team, "report");
        }
        // Both sockets are closed at this point, so only the GUI talks to the restarted server.
        RunningServer restarted = server.restart();
        // The hook stops the restarted server when the JVM exits, because this test has no finally
        // that stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(restarted::stop));

        Screens.start();
        await("loginButton");
        login("bob", "pw");
        open("team", "taskboardButton");
        await("novateTaskButton");
        // ada logs in again on the restarted server, and the group is taken from that login's
        // data.
        try (SocketClient ada = new SocketClient()) {
            ada.addApprovedTask(SocketClient.group(ada.login("ada", "pw"), "team"), "slides");
        }
        // Waits until no task is left awaiting approval and both report and slides are in the
        // approved list.
        until(() -> ((ListView<?>) find("listTasksCreated")).getItems().isEmpty()
                && ((ListView<?>) find("tableTasksApproved")).getItems().size() == 2, "the task that ada approved in the approved list alone");
        mark("tableTasksApproved", 0);
        // the keyboard selects the other row; the marked task is the one claimed
        onFx(() -> {
            ((ListView<?>) find("tableTasksApproved")).getSelectionModel().select(1);
            return null;
        });
        click("novateTaskButton");
        // Each row is read as its name and user labels and the rows are sorted, so the check does
        // not depend on list order; kein Benutzer is the text shown for slides, which nobody took.
        until(() -> "[report bob, slides kein Benutzer]".equals(Screens.<javafx.scene.Node>items("tableTasksApproved").stream()
                .map(n -> ((Label) n.lookup("#taskName")).getText() + " " + ((Label) n.lookup("#taskUser")).getText())
                .sorted().toList().toString()), "the task taken by bob");
        screenshot("taskboard-member");
    }
}
