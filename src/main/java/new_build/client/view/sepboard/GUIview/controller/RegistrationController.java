package new_build.client.view.sepboard.GUIview.controller;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import new_build.client.controller.ClientController;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.UserLogin;
import new_build.server.database.UserLib;

public class RegistrationController implements ViewController{
    @FXML
    private Button backButton;

    @FXML
    private Button registerButton;

    @FXML
    private TextField surnameField;

    @FXML
    private TextField lastnameField;

    @FXML
    private TextField usernameField;

    @FXML
    private PasswordField passwordField;

    String surName;
    String lastName;
    String userName;
    String password;
    UserLib userLib = new UserLib();

    private void handleButtonAction(ActionEvent event) {
    }
    /**
     * Handles the registration process.
     * The registration data will be taken from the field data and sent to the server.
     * @throws IOException
     */
    @FXML
    public void registerButtonClicked() throws IOException {


        surName = surnameField.getText();
        lastName = lastnameField.getText();
        userName = usernameField.getText();
        password = passwordField.getText();

        // A new registration has id 0 and no profile picture.
        UserLogin user = new UserLogin(0,userName,surName,lastName,password,null);

        // The fourth argument is an empty string. The login data is both payload and last
        // argument.
        Message m = new Message(Group.DEFAULT_GROUP,Command.REGISTER, user, "",user);
        // The result arrives through reactToNewMessage, not here.
        ClientController.controller.sendMessage(m);
    }

    @FXML
    public void backButtonClicked() throws IOException {
        changeScene("login");
    }

    /**
     * Will change the current scene to the given one.
     * @param changeToScene given scene to change to
     */
    public void changeScene(String changeToScene) {
        // Only IOException is caught; other exceptions from loading propagate to the caller.
        try {

            // The stage comes from registerButton's window, so the button must be in a shown
            // scene.
            Stage stage = (Stage) registerButton.getScene().getWindow();

            Parent root = FXMLLoader.load(
                    getClass().
                            getResource("/new_build/client/view/sepboard/GUIview/resources/layout/" + changeToScene + ".fxml"));

            stage.setScene( new Scene(root));
            stage.show();

        }catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Will react the new custom message.
     * On a successful registration the login view will be loaded.
     * @param m Message recived
     */
    public void reactToNewMessage(Message m) {
        // Every message delivered here must carry a ServerStatus control header; any other header
        // type throws ClassCastException.
        ServerStatus status = (ServerStatus) m.getControlHeader();
        // Any other status, including a failed registration, leaves the view unchanged.
        if(status.equals(ServerStatus.REGISTRATION_SUCCESSFUL)) {
            // The message arrives on the thread that reads the socket; as in the login view, the
            // scene is changed on the JavaFX application thread.
            Platform.runLater(() -> changeScene("login"));

        }
    }

    /**
     * Is called if the controller is initialised. Will register the controller
     * at the client controller.
     * @param location Location of the FXML file
     * @param resources Ressource Bundle of the FXML FXML file which will be loaded
     */
    public void initialize(URL location, ResourceBundle resources) {
        ClientController.controller.registerViewController(this);
    }
}
