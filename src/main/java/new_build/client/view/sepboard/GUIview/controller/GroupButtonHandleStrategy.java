/*
 * The callbacks a group row's buttons invoke. Each gets the group that row belongs to and the
 * triggering event, so a different handling strategy can be swapped in.
 */
package new_build.client.view.sepboard.GUIview.controller;

import javafx.event.ActionEvent;

import new_build.models.network_organisation.Group;

public interface GroupButtonHandleStrategy {

    void chatButtonClicked(Group invokingGroup, ActionEvent e);

    void taskBoardButtonClicked(Group invokingGroup, ActionEvent e);

    void leaveButtonClicked(Group invokingGroup, ActionEvent e);

    void notificationsSwitched(Group invokingGroup, ActionEvent e);
}
