package new_build.client.view.sepboard.GUIview.controller;

import javafx.scene.control.Label;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.Test;

import new_build.RunningServer;
import new_build.Screens;
import new_build.SocketClient;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.ServerStatus;
import new_build.models.network_organisation.Group;
import new_build.models.taskboard.EditTask;
import new_build.models.taskboard.State;
import new_build.models.taskboard.Task;

import static new_build.Screens.await;
import static new_build.Screens.click;
import static new_build.Screens.find;
import static new_build.Screens.login;
import static new_build.Screens.mark;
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
        RunningServer.freshDatabase();
        RunningServer server = RunningServer.start();
        try (SocketClient ada = new SocketClient(); SocketClient bob = new SocketClient()) {
            ada.register("ada", "pw");
            bob.register("bob", "pw");
            ada.login("ada", "pw");
            bob.login("bob", "pw");
            Group team = ada.createGroup("team", "pw");
            ada.send(Command.ADDUSER, team, "", bob.user().removePassword());
            ada.await(ServerStatus.MEMBER_JOINED);
            ada.send(Command.ADDTASK, team, "taskboard message", new Task("report", "for monday", team));
            int id = ((Task) ada.await(ServerStatus.TASK_ADDED).getExtension()).getTaskID();
            ada.send(Command.CHANGETASK, team, "", new EditTask(id, State.PLANNED, null));
            ada.await(ServerStatus.TASK_CHANGED);
        }
        Thread.sleep(1500);
        server.shutdown();
        RunningServer restarted = RunningServer.start();
        Runtime.getRuntime().addShutdownHook(new Thread(restarted::stop));

        Screens.start();
        await("loginButton");
        login("bob", "pw");
        open("team", "taskboardButton");
        await("novateTaskButton");
        mark("tableTasksApproved", 0);
        click("novateTaskButton");
        until(() -> ((ListView<?>) find("tableTasksApproved")).getItems().size() == 1
                && "bob".equals(((Label) ((ListView<javafx.scene.Node>) find("tableTasksApproved")).getItems().get(0)
                        .lookup("#taskUser")).getText()), "the task taken by bob");
        screenshot("taskboard-member");
    }
}
