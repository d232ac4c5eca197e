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
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import new_build.client.controller.ClientController;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.UserLogin;

/**
 * Controller for the login menu of the application
 */
public class LoginController implements ViewController {
    @FXML
    private Button loginButton;

    @FXML
    private Button registerButton;

    @FXML
    private TextField usernameField;

    @FXML
    private PasswordField passwordField;

    @FXML
    private Label passwordIsFalse;

    private void handleButtonAction(ActionEvent event) {
    }

    /**
     * Handles the login process.
     * The login data will be taken from the field data and sent to the server.
     * @throws IOException
     */
    @FXML
    public void loginButtonClicked() throws IOException {
            // Only the username and password are filled for a login attempt. The id is 0, the
            // names are empty strings and there is no profile picture.
            UserLogin loginTry = new UserLogin(0,usernameField.getText(),"","",passwordField.getText(),null);
            // The fourth argument joins username and password with a single space, e.g. "user pw".
            // The same UserLogin object is passed as payload and as the last argument.
            Message m = new Message(Group.DEFAULT_GROUP,Command.LOGIN, loginTry, usernameField.getText() + " " + passwordField.getText(),loginTry);
            // Nothing waits for a reply here; the outcome is handled later in reactToNewMessage.
            ClientController.controller.sendMessage(m);
    }

    /**
     * Triggered if the register button has been clicked,
     * will load the registration view.
     * @throws IOException loading of new frame.
     */
    @FXML
    public void registerButtonClicked() throws IOException {
        changeScene("registration");
        System.out.println("clicked registration");
    }

    @FXML
    private void passwordForgottenLinkClicked() throws IOException{
        changeScene("password_forgotten");
    }

    /**
     * Will change the current scene to the given one.
     * @param changeToScene given scene to change to
     */
    @Override
    public void changeScene(String changeToScene) {
        try {

            // The stage is taken from registerButton's window, so that button must already be in a
            // shown scene.
            Stage stage = (Stage) registerButton.getScene().getWindow();

            // The scene name maps to layout/<name>.fxml on the classpath, e.g. "userhub" loads
            // .../layout/userhub.fxml.
            Parent root = FXMLLoader.load(
                    getClass().
                            getResource("/new_build/client/view/sepboard/GUIview/resources/layout/" + changeToScene + ".fxml"));

            Scene scene = new Scene(root);

            stage.setScene(scene);
            stage.show();

        }catch(Exception e) {
            // Any failure is only printed; the current scene stays and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Will react the new custom message.
     * On a successful login the userhub will be loaded, on a failed one
     * the wrong password label will be shown.
     * @param m Message recived
     */
    @Override
    public void reactToNewMessage(Message m) {
        System.out.println("got informed about the message");
        // Scene and node changes must run on the JavaFX application thread, so the work is
        // deferred with runLater.
        Platform.runLater(
                () -> {
                    // Only ServerStatus control headers are handled; other header types and other
                    // statuses are ignored.
                    if(m.getControlHeaderType().equals(ServerStatus.class)) {
                        ServerStatus status = (ServerStatus) m.getControlHeader();
                        if(status.equals(ServerStatus.LOGIN_SUCCESSFUL)) {
                            try {
                                System.out.println("changing the scene to userhub");
                                changeScene("userhub");
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }else if(status.equals(ServerStatus.LOGIN_FAILED)) {
                            // Once shown, the label is only hidden again when this view is
                            // initialized anew.
                            passwordIsFalse.setVisible(true);
                        }

                    }

                }
        );
    }

    /**
     * Is called if the controller is initialised. Will register the controller
     * at the client controller and hide the wrong password label.
     * @param location Location of the FXML file
     * @param resources Ressource Bundle of the FXML FXML file which will be loaded
     */
    public void initialize(URL location, ResourceBundle resources) {
        // Registering lets the client controller pass server replies to reactToNewMessage.
        ClientController.controller.registerViewController(this);
        System.out.println("initialized successfully");
        // The label starts hidden; only a LOGIN_FAILED reply shows it.
        passwordIsFalse.setVisible(false);
    }
}
