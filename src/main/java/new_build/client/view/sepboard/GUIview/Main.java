package new_build.client.view.sepboard.GUIview;

import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import new_build.client.controller.ClientController;

/**
 * Start of the JavaFX client: connects to the server on localhost, listens to its replies and
 * shows the login screen.
 */
public class Main extends Application {

    private static Stage stage;

    @Override
    public void start(Stage primaryStage) throws IOException {
        stage = primaryStage;
        ClientController.controller = ClientController.getController();
        Thread listenerThread = new Thread(ClientController.controller::listenToMessages);
        listenerThread.setDaemon(true);
        listenerThread.start();
        changeScene("login");
    }

    /**
     * Loads layout/<name>.fxml into the client's window.
     * @param name the layout to show, e.g. "chat"
     */
    public static void changeScene(String name) throws IOException {
        Parent root = FXMLLoader.load(Main.class.getResource(
                "/new_build/client/view/sepboard/GUIview/resources/layout/" + name + ".fxml"));
        stage.setScene(new Scene(root));
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
