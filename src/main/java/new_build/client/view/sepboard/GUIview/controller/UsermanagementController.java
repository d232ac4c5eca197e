/*
 * Backs the user-management screen: it lists a group's members with their roles and turns button
 * clicks into requests sent to the server through the shared ClientController. On initialize it
 * registers itself for incoming messages, binds the list view to an observable list and asks for
 * all users; the server's USERLIST_SEND reply then refills that list. The team-leader, add and
 * remove clicks each check that a row is selected, map a target role to a command and send a
 * message about the selected user. Going back swaps the window's scene for the chat layout.
 */
package new_build.client.view.sepboard.GUIview.controller;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import new_build.client.controller.ClientController;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;
import new_build.models.network_organisation.Pair;
import new_build.models.network_organisation.User;
import new_build.models.network_organisation.UserList;
import new_build.server.constants.PermissionRole;

public class UsermanagementController implements ViewController {

	@FXML
	private ListView<UserLabel> listOfClientManagement;
	/**
	 * Backing list for the list view, bound in initialize, so each change here shows in the view
	 * at once.
	 */
	private ObservableList<UserLabel> observableUsersInGroup = FXCollections.observableArrayList();
	@FXML
	private Button teamleaderButton;
	@FXML
	private Button addButton;
	@FXML
	private Button removeButton;
	@FXML
	private Button goBackButton;

	public void teamleaderButtonClicked() {
		if (validSelection()) {
			changeSelectedUserPermissions(PermissionRole.TEAMLEADER);
		}
	}

	/**
	 * Guards the three role buttons, so a click with no row selected sends nothing.
	 */
	private boolean validSelection() {
		return getSelectedUserInList() != null;
	}

	public void addButtonClicked() {
		if (validSelection()) {
			changeSelectedUserPermissions(PermissionRole.USER);
		}
	}

	public void removeButtonClicked() {
		if (validSelection()) {
			changeSelectedUserPermissions(PermissionRole.NONE);
		}
	}

	/**
	 * Builds and sends one message about the selected user, with the command chosen by
	 * getCommandFromRole; for example a remove click gives NONE, hence REMOVEUSER with the user
	 * itself as the extension.
	 */
	private void changeSelectedUserPermissions(PermissionRole roleToChangeTo) {
		Command command = getCommandFromRole(roleToChangeTo);
		User workingUser = getSelectedUserInList();

		// CHANGEROLE is only produced for TEAMLEADER, so that is the role placed in the pair; add
		// and remove fall through to a message carrying just the user.
		if (command == Command.CHANGEROLE) {
			Pair<User, PermissionRole> userWithRoleChange = new Pair<User, PermissionRole>(workingUser,
					PermissionRole.TEAMLEADER);
			Message roleChangeMessage = new Message(
					ClientController.controller.getWorkingGroup(), 
					command,
					ClientController.controller.getSendingUser(),
					"",
					userWithRoleChange);
			ClientController.controller.sendMessage(roleChangeMessage);
			return;
		}
		Message memberMessage = new Message(ClientController.controller.getWorkingGroup(),
				command, 
				ClientController.controller.getSendingUser(), 
				"", 
				workingUser);
		ClientController.controller.sendMessage(memberMessage);
	}

	/**
	 * A role outside these three throws, so a new role needs a case here before a button can use
	 * it.
	 */
	private Command getCommandFromRole(PermissionRole roleToChangeTo) {
		switch (roleToChangeTo) {
		case NONE:
			return Command.REMOVEUSER;

		case USER:
			return Command.ADDUSER;

		case TEAMLEADER:
			return Command.CHANGEROLE;

		default:
			throw new RuntimeException("unexpected Command From PermissionRole Change Request");

		}

	}

	/**
	 * Returns null when no row is selected, which validSelection relies on.
	 */
	private User getSelectedUserInList() {
		UserLabel selectedLabel = listOfClientManagement.getSelectionModel().getSelectedItem();
		return selectedLabel == null ? null : selectedLabel.getDisplayedUser();
	}

	public void backButtonClicked() {
		changeScene("chat");
	}

	@Override
	public void reactToNewMessage(Message m) {
		// Platform.runLater moves the update onto the JavaFX application thread, where the list
		// bound to the view has to be changed.
		Platform.runLater(() -> {
			
			if (m.getControlHeader() == ServerStatus.USERLIST_SEND) {
				// Clearing first makes each reply replace the list instead of appending to it, so
				// repeated replies leave no duplicates; the cast expects the extension to be a
				// UserList.
				observableUsersInGroup.clear();
				UserList allUsers = (UserList) m.getExtension();
				for (Pair<User, PermissionRole> u: allUsers.getUsersWithRole()) {
					observableUsersInGroup.add(new UserLabel(u.getA(), u.getB()));
				}
				
			}
		});
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// register for server messages, bind the list and request the group's user list
		ClientController.controller.registerViewController(this);
		// The list is bound before the request goes out, so the reply fills a list the view
		// already shows.
		listOfClientManagement.setItems(observableUsersInGroup);
		goBackButton.setOnAction(e -> changeScene("chat"));
		Message userListRequest = new Message(ClientController.controller.getWorkingGroup(),
				Command.GET_ALL_USERS,
				ClientController.controller.getSendingUser(),
				"getallusers",
				null);
		ClientController.controller.sendMessage(userListRequest);
	}

	private void addUserPermissionMapToListView() {
		// Adds one label per user from the client's cached role map for the working group, on top
		// of whatever is already listed.
		HashMap<User, PermissionRole> groupPermissionMap = ClientController.controller.getKnownTeamMap()
				.get(ClientController.controller.getWorkingGroup()).getRoleMap();
		for (User u : groupPermissionMap.keySet()) {
			PermissionRole userPermission = groupPermissionMap.get(u);
			UserLabel userInformationLabel = new UserLabel(u, userPermission);
			observableUsersInGroup.add(userInformationLabel);
		}
	}

	@Override
	public void changeScene(String changeToScene) {
		// The stage comes from a control already on screen, and the layout is loaded by name, so
		// "chat" loads chat.fxml from the layout resources folder.
		Stage stage = (Stage) removeButton.getScene().getWindow();
		Parent root = null;
		try {
			root = FXMLLoader.load(getClass().getResource("/new_build/client/view/sepboard/GUIview/resources/layout/" + changeToScene + ".fxml"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		stage.setScene(new Scene(root));
		stage.show();

	}

}
