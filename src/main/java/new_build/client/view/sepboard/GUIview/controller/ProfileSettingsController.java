/*
 * Edits the logged-in user's first name, last name, password and profile picture. On
 * initialisation it registers with the client controller and keeps the user's current picture
 * bytes. Choosing a picture writes the new bytes to that user straight away, so abort writes the
 * kept bytes back. Confirming sends a CHANGEUSER message with the edited login. Both buttons then
 * load the userhub layout.
 */
package new_build.client.view.sepboard.GUIview.controller;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Circle;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import new_build.client.controller.ClientController;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.Message;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.User;
import new_build.models.network_organisation.UserLogin;

public class ProfileSettingsController implements ViewController{
    @FXML
    Button abortButton;
    @FXML
    ImageView profilePicture;
    private double pictureX;
    private double pictureY;
    @FXML
    Hyperlink changePictureLink;

    @FXML
    private TextField surnameField;

    @FXML
    private TextField lastnameField;

    @FXML
    private TextField passwordField;

    @FXML
    private TextField approvedPasswordField;

    String surname;
    String lastname;
    String username;
    String password;
    String approvedPassword;
    User user;

    UserLogin userLogin;
    // the picture before any change here, which an abort puts back
    byte[] profilePicBeforeChange;

    private void loadProfileSettingsData() {

        surname = surnameField.getText();
        lastname = lastnameField.getText();
        password = passwordField.getText();
        approvedPassword = approvedPasswordField.getText();
        // The id is -1 and the user name comes from the logged-in user, not from a field. The
        // picture is whatever the user holds at this moment, including one just chosen through the
        // picture link.
        UserLogin newUser = new UserLogin(-1,ClientController.controller.getSendingUser().getUserName(),surname,lastname,password, ClientController.controller.getSendingUser().getProfilePic());
        Message changeUserMessage = new Message(Group.DEFAULT_GROUP, Command.CHANGEUSER, ClientController.controller.getSendingUser(), null,newUser);
        ClientController.controller.sendMessage(changeUserMessage);
    }

    @FXML
    private void changeButtonClicked() throws IOException {
        // a password that its confirmation doesn't repeat is not sent
        if (!passwordField.getText().equals(approvedPasswordField.getText())) {
            return;
        }
        loadProfileSettingsData();
        // The scene changes right after sending, without waiting for a reply, since
        // reactToNewMessage here does nothing.
        changeScene("userhub");
    }
    @FXML
    private void initialize() {
        // The circular clip is set before any picture is chosen, so the initial image also shows
        // round.
        setImageClip();
        pictureX = profilePicture.getX();
        pictureY = profilePicture.getY();
    }

    @FXML
    private void abortButtonClicked() throws IOException {
        // with nobody logged in (from the password forgotten form) there is no picture to put back
        if (ClientController.controller.getSendingUser() != null) {
            // This undoes any picture already stored on the user by changePictureLinkClicked. A
            // null kept value is written back as null.
            ClientController.controller.getSendingUser().setProfilePic(profilePicBeforeChange);
        }
        changeScene("userhub");
    }
    @FXML
    private void changePictureLinkClicked() throws IOException {
        FileChooser fileChooser = new FileChooser();
        //Filter for jpg files
        FileChooser.ExtensionFilter jpgFilter = new FileChooser.ExtensionFilter("JPEG Dateien (*.jpg)", "*.JPG", "*.jpg", "*.JPEG", "*.jpeg");
        //Filter for gif files
        FileChooser.ExtensionFilter gifFilter = new FileChooser.ExtensionFilter("GIF Dateien","*.gif", "*.GIF");
        //Filter for png files
        FileChooser.ExtensionFilter pngFilter = new FileChooser.ExtensionFilter("PNG Dateien", "*.png", "*.PNG");
        //Filter for bmp files
        FileChooser.ExtensionFilter bmpFilter = new FileChooser.ExtensionFilter("BMP Dateien","*.bmp", "*.BMP");

        //Set extensions
        fileChooser.getExtensionFilters().addAll(jpgFilter, gifFilter, pngFilter, bmpFilter);

        //Choose a file
        File file = fileChooser.showOpenDialog(null);
        // Cancelling the dialog yields null, which leaves both the user and the view unchanged.
        if (file == null) {
            return;
        }

        //Store the file data as profile picture of the user
        Path path = Paths.get(file.toURI());
        // The raw file bytes become the user's picture as they are, before any decoding is tried.
        byte[] imageData = Files.readAllBytes(path);
        ClientController.controller.getSendingUser().setProfilePic(imageData);

        try {
            //Open image as BufferedImage
            BufferedImage bufferedImage = ImageIO.read(file);
            //Convert BufferedImage to JavaFX Image
            Image image = SwingFXUtils.toFXImage(bufferedImage,null);
            if (image != null) {
                //Show bufferdImage in JavaFX Image Viewer
                profilePicture.setImage(image);
                //Clip the ImageView and move the image
                setImageClip();
                // Shifts the image 50 pixels left inside the view so that the part under the clip
                // circle is shown.
                profilePicture.setX(-50);
                profilePicture.setY(0);
            }
        } catch (IOException e) {
            System.err.println("Konnte Bild nicht \u00f6ffnen!");
        }
    }

    /**
     * Clips the view to a circle of radius 60 centred at a quarter of the fit width and half the
     * fit height. For example, a 200 by 120 view gives a centre of (50, 60), so the circle spans x
     * from -10 to 110.
     */
    private void setImageClip() {
        //get the height and width of the ImageView
        double centerX = profilePicture.getFitWidth() / 4;
        double centerY = profilePicture.getFitHeight() / 2;

        //clip the ImageView to a Circle
        Circle clip = new Circle( centerX,centerY, 60 );
        profilePicture.setClip(clip);
    }


    @Override
    public void changeScene(String changeToScene) {
        try {

            // Reaches the window through the injected abort button, so the layout must declare it.
            Stage stage = (Stage) abortButton.getScene().getWindow();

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
     * Keeps the picture as it is on entry so that abort can restore it. With nobody logged in,
     * nothing is kept and the field stays null.
     */
    public void initialize(URL location, ResourceBundle resources) {
        ClientController.controller.registerViewController(this);
        if (ClientController.controller.getSendingUser() != null) {
            profilePicBeforeChange = ClientController.controller.getSendingUser().getProfilePic();
        }
    }
}
