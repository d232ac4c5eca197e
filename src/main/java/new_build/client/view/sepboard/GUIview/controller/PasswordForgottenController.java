/*
 * Backs the forgotten-password form. On initialisation it registers itself with the shared client
 * controller. Its two handlers only navigate: one opens the profile settings layout and the other
 * returns to the login layout, each by swapping the scene of the window holding the register
 * button.
 */
package new_build.client.view.sepboard.GUIview.controller;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import new_build.client.controller.ClientController;
import new_build.models.common.messages.Message;
import new_build.models.network_organisation.UserLogin;

public class PasswordForgottenController implements ViewController {
    @FXML
    private Button backButton;

    @FXML
    private Button registerButton;

    @FXML
    private TextField usernameField;

    @FXML
    private TextField passwordField;

    String username;
    String password;
    UserLogin userLogin;

    private void handleButtonAction(ActionEvent event) {
        username = usernameField.getText();
        password = passwordField.getText();
    }

    @FXML
    public void resetPasswordClicked() throws IOException {
        changeScene("profile_settings");
    }

    @FXML
    public void backButtonClicked() throws IOException {
        changeScene("login");
    }


    @Override
    public void changeScene(String changeToScene) {
        try {

            // The window is reached through the injected register button, so the layout must
            // declare a node with that fx:id; otherwise the lookup throws and the catch below only
            // prints the trace.
            Stage stage = (Stage) registerButton.getScene().getWindow();

            // The name is joined into a classpath path, so "login" loads
            // .../resources/layout/login.fxml. An unknown name gives a null URL, the load throws,
            // and the current scene stays as it was.
            Parent root = FXMLLoader.load(
                    getClass().
                            getResource("/new_build/client/view/sepboard/GUIview/resources/layout/" + changeToScene + ".fxml"));

            stage.setScene( new Scene(root));
            stage.show();

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reactToNewMessage(Message m) {

    }

    /**
     * Same registration step that the other views take when their layout is loaded.
     */
    public void initialize(URL location, ResourceBundle resources) {
        ClientController.controller.registerViewController(this);
    }
}
