/*
 * Applies the default handling for a group row's buttons. The chat and task board buttons first
 * make the clicked group the client's working group by name, then switch the main scene. The task
 * board layout depends on whether the current user has admin rights in that group. The leave and
 * notification buttons only print a message.
 */
package new_build.client.view.sepboard.GUIview.controller;

import java.io.IOException;

import javafx.event.ActionEvent;

import new_build.client.controller.ClientController;
import new_build.client.view.sepboard.GUIview.Main;
import new_build.models.network_organisation.Group;

public class DefaultButtonHandleStrategy implements GroupButtonHandleStrategy {

    @Override
    public void chatButtonClicked(Group invokingGroup, ActionEvent e) {
        ClientController.controller.changeWorkingGroup(invokingGroup.getName());
        try {
            Main.changeScene("chat");
        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public void taskBoardButtonClicked(Group invokingGroup, ActionEvent e) {
        ClientController.controller.changeWorkingGroup(invokingGroup.getName());
        try {
            // The role is looked up with the password-stripped current user. A missing entry makes
            // get return null, and the call to hasAdminRights then throws.
            if (ClientController.controller.getKnownTeamMap().get(invokingGroup)
                    .getRoleMap().get(ClientController.controller.getSendingUser().removePassword()).hasAdminRights())
                Main.changeScene("taskboardForAdmin");
            else
                Main.changeScene("taskboard");

        } catch (IOException e1) {
            e1.printStackTrace();
            System.out.println("Error - can't change to TaskBoard view");
        }
    }

    @Override
    public void leaveButtonClicked(Group invokingGroup, ActionEvent e) {
        System.out.println("not yet implemented");
    }

    @Override
    public void notificationsSwitched(Group invokingGroup, ActionEvent e) {
        System.out.println("not yet implemented");
    }
}
