/*
 * Builds the user hub: labels with the logged-in user's names and a list with one box for each
 * group in the client's team map, whose chat and taskboard buttons hand their group to a
 * GroupButtonHandleStrategy. The loader's initialize(URL, ResourceBundle) fills the view,
 * registers this controller with ClientController, then runs the private initialize that clips the
 * profile icon. Other buttons send logout or group creation messages, or swap the stage's scene
 * through changeScene.
 */
package new_build.client.view.sepboard.GUIview.controller;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;

import new_build.client.controller.ClientController;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.Message;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.GroupInformation;

public class UserhubController implements Initializable, ViewController {

    @FXML BorderLayout userhubLayout;
    @FXML Button profileSettingsButton;
    @FXML Button createNewGroupButton;
    @FXML ImageView userIcon;
    @FXML Label usernameLabel;
    @FXML Label firstnameLabel;
    @FXML Label lastnameLabel;
    @FXML TextField newGroupName;
    @FXML ListView<AnchorPane> groupList;
    /**
     * Backing list for groupList; it becomes the list view's items once the loop ends, so later
     * additions would show without a refresh.
     */
    private ObservableList<AnchorPane> groupBoxList = FXCollections.observableArrayList();
    /**
     * Read at click time by each box's chat and taskboard buttons, which forward their group and
     * event to it.
     */
    private GroupButtonHandleStrategy buttonHandleStrategy = new DefaultButtonHandleStrategy();

    Stage stage;

    /**
     * Fills the user labels and creates a group box for every known group
     * @param location
     * @param resources
     */
    public void initialize(URL location, ResourceBundle resources) {

        //Sets the name of the user that is logged in the labels
        lastnameLabel.setText("Nachname: " + ClientController.controller.getSendingUser().getLastName());
        firstnameLabel.setText("Vorname: " + ClientController.controller.getSendingUser().getFirstName());
        usernameLabel.setText("Benutzername: " + ClientController.controller.getSendingUser().getUserName());

        //This will generate new GroupBoxes (layout for Groups that are displayed as buttons with a name)
        for (Group g : ClientController.controller.getKnownTeamMap().keySet()) {
            // A box that fails to load is printed and skipped while the loop goes on, so the hub
            // can show fewer boxes than known groups.
            try {
                AnchorPane groupBoxTemplate = FXMLLoader.load(getClass().getResource
                        ("/new_build/client/view/sepboard/GUIview/resources/layout/groupbox.fxml"));

                Scene templateScene = new Scene(groupBoxTemplate);

                // Each lookup expects a node of that id and type in groupbox.fxml; a missing id
                // gives null, and the setText or setOnAction below then throws.
                Label groupNameLabel = (Label) templateScene.lookup ("#groupNameLabel");
                Label amountOfUsersLabel = (Label) templateScene.lookup ("#amountOfUsersLabel");
                Label newMessagesLabel = (Label) templateScene.lookup("#newMessagesLabel");
                Label newPollsLabel = (Label) templateScene.lookup("#newPollsLabel");
                Button chatButton = (Button) templateScene.lookup("#chatButton");
                Button taskboardButton = (Button) templateScene.lookup("#taskboardButton");
                ToggleButton notificationsButton = (ToggleButton) templateScene.lookup("#notificationsButton");
                Button leaveGroupButton = (Button) templateScene.lookup("#leaveGroupButton");

                groupNameLabel.setText("Gruppe: " + g.getName());

                GroupInformation groupInformation = ClientController.controller.getKnownTeamMap().get(g);

                // The counts are read once here; reactToNewMessage does nothing, so they stay as
                // built until the scene is loaded again.
                newMessagesLabel.setText(" new Messages: " + groupInformation.getNumberOfUnReadMessages());

                newPollsLabel.setText("new Polls: " + groupInformation.getPolls().size());

                // The lambda captures g, so each box's buttons act on their own group.
                chatButton.setOnAction((event) -> {
                   buttonHandleStrategy.chatButtonClicked(g, event);
                });

                taskboardButton.setOnAction((event) -> {
                   buttonHandleStrategy.taskBoardButtonClicked(g, event);
                });

                groupBoxList.add(groupBoxTemplate);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        ClientController.controller.registerViewController(this);
        groupList.setItems(groupBoxList);
        // the loader calls only this initializer of an Initializable
        initialize();
    }


    @FXML
    private void profilSettingsButtonClicked() throws IOException {
        changeScene("profile_settings");
    }


    @FXML
    private void logoutButtonClicked() throws IOException {
        // the server ends the session too, so that the next login on this connection is accepted
        ClientController.controller.sendMessage(new Message(Group.DEFAULT_GROUP, Command.LOGOUT,
                ClientController.controller.getSendingUser(), "", null));
        changeScene("login");

    }

    @FXML
    private void createNewGroupButtonClicked(){
        // The name is sent as typed, even when empty, and the field is not cleared; the group list
        // is not updated here.
        Message creationMessage = new Message(Group.DEFAULT_GROUP, //no group is associated with this message
                Command.ADDGROUP, //create group command
                ClientController.controller.getSendingUser(), //this user sends the message
                newGroupName.getText(), //the group name from the TextField
                null //no extension
        );
        ClientController.controller.sendMessage(creationMessage);
    }

    @FXML
    private void initialize(){

        // The picture bytes are only tested for null. The clip is a circle of radius 30 centred at
        // a quarter of the fit width and half the fit height; for example a 120 by 60 icon gets
        // centre (30, 30), touching its left, top and bottom edges.
        byte[] image = ClientController.controller.getSendingUser().getProfilePic();
        if (image != null){
            double centerX = userIcon.getFitWidth()/4;
            double centerY = userIcon.getFitHeight()/2;

            Circle clip = new Circle(centerX, centerY, 30);
            userIcon.setClip(clip);
        }
    }

    /**
     * Changes the Scene to the given scene
     * @param changeToScene Scene you want to change to
     */
    @Override
    public void changeScene(String changeToScene) {
        try {
            // The stage comes from profileSettingsButton's window, so that button must sit in a
            // shown scene.
            stage = (Stage) profileSettingsButton.getScene().getWindow();
            // The name maps to a layout file, e.g. "login" loads layout/login.fxml; any exception
            // is printed and the current scene stays.
            Parent root = FXMLLoader.load(getClass().getResource("/new_build/client/view/sepboard/GUIview/resources/layout/" +
                    changeToScene + ".fxml"));
            stage.setScene(new Scene(root));
            stage.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reactToNewMessage(Message m){

    }
}
