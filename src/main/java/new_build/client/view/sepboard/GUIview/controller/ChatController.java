/*
 * Drives the chat screen for the client's working group. On initialize it fills the filter choice
 * box, shows chatBoxList in the list view and registers with ClientController so incoming messages
 * reach reactToNewMessage. It then replays the group's stored messages through that same method.
 * reactToNewMessage passes each accepted message to addMessage, addPoll or addVote on the JavaFX
 * thread. chatBoxList holds every rendered pane in arrival order, and orderedList is rebuilt from
 * it whenever a filter is applied and then shown instead. Sending, voting and poll creation only
 * send a Message through ClientController; the chat itself changes only when a matching server
 * status comes back.
 */
package new_build.client.view.sepboard.GUIview.controller;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import new_build.client.controller.ClientController;
import new_build.models.common.data.SepFile;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;
import new_build.models.common.polls.Poll;
import new_build.models.common.polls.Vote;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.GroupInformation;
import new_build.models.network_organisation.User;
import new_build.models.taskboard.Task;
import new_build.server.constants.PermissionRole;
import new_build.server.control.ServerController;

public class ChatController implements ViewController {

    /**
     * The listener matches the selected item by comparing its toString with these labels, and
     * initialize fills the choice box from the same constants, so the texts must stay identical in
     * both places.
     */
    public static final String KEIN_FILTER = "Kein Filter ausgewählt";
    public static final String LAUFENDE_ABSTIMMUNGEN = "Laufende Abstimmungen";
    public static final String ABGESCHLOSSENE_ABSTIMMUNGEN = "Abgeschlossene Abstimmungen";
    public static final String NACHRICHTEN_MIT_DATEIANHANG = "Nachrichten mit Dateianhang";
    public static final String NACHRICHT_MIT_BILDANHANG = "Nachricht mit Bildanhang";
    public static final String BENUTZER = "Benutzer";
    public static final String SYSTEMNACHRICHTEN = "Systemnachrichten";
    public static final String DATUM = "Datum";

    /**
     * Set once in initialize from the working group. Incoming messages for other groups are
     * ignored against it, and votes and new polls are addressed to it.
     */
    private Group assignedGroup;
    /**
     * Set by appendixButtonClicked only when the chosen file has byte data. It is attached to the
     * next sent message and then reset to null, so each attachment goes out once.
     */
    SepFile chosenFile;


    @FXML
    private DatePicker datePicker;
    @FXML
    private Button sendButton;
    @FXML
    private ImageView appendixButton;
    @FXML
    private Button backToUserHubButton;
    @FXML
    private ListView<Label> userRoleList;
    /**
     * Holds one "First Last - role" label per group member, filled once by addUsersToRoleList.
     */
    private ObservableList<Label> userRoles = FXCollections.observableArrayList();

    @FXML
    private TextArea messageField;

    @FXML
    private ListView<MessagePane> listView;
    /**
     * Master list of every message, poll and system pane in arrival order. Nothing here removes
     * entries, and each filter is computed from it.
     */
    ObservableList<MessagePane> chatBoxList = FXCollections.observableArrayList();
    /**
     * Shared buffer for every filtered view. It is cleared and refilled on each filter change, so
     * only one filtered result exists at a time.
     */
    ObservableList<MessagePane> orderedList = FXCollections.observableArrayList();
    // used to look up PollBoxes by poll id without iterating over the listview
    private List<PollBox> pollBoxList;

    @FXML
    private ChoiceBox filterSelector;

    @FXML
    private HBox chatLabelBox;

    /**
     * Read by applyFilter, so setFilter or one of the picture/system branches must have set it
     * first; a null filter there throws.
     */
    private Filter currentFilter;
    /**
     * Keeps the open user or date search dialog so applyFilter can close it once a filter has been
     * chosen.
     */
    private Stage dialogStage;

    public ChatController() {
        System.out.println("constr");
        this.pollBoxList = new ArrayList<>();

    }

    /**
     * Registered at the end of initialize, after selectFirst, so the initial selection does not
     * trigger it. Each branch rebuilds orderedList from chatBoxList and swaps it into the list
     * view. Picking the already selected entry fires nothing, so a filtered view does not pick up
     * messages that arrived after it was built.
     */
    public void choiceboxSelectionChangeListener() {
        filterSelector.getSelectionModel().selectedItemProperty().addListener((ObservableValue observable, Object oldValue, Object newValue) -> {
            System.out.println("ListView Selection Changed (selected: " + newValue.toString() + ")");
            if (newValue.toString().equals(KEIN_FILTER))
                listView.setItems(chatBoxList);
            else if (newValue.toString().equals(LAUFENDE_ABSTIMMUNGEN)) {
                System.out.println("Laufende Abstimmungen ausgewählt");
                orderedList.clear();
                for (int i = 0; i < chatBoxList.size(); i++) {
                    if (chatBoxList.get(i).isPoll())
                        orderedList.add(chatBoxList.get(i));
                }
                listView.setItems(orderedList);
            } else if (newValue.toString().equals(ABGESCHLOSSENE_ABSTIMMUNGEN)) {
                System.out.println("Abgeschlossene Abstimmungen ausgewählt");
                orderedList.clear();
                for (int i = 0; i < chatBoxList.size(); i++) {
                    if (chatBoxList.get(i).isClosedPoll())
                        orderedList.add(chatBoxList.get(i));
                }
                listView.setItems(orderedList);

            } else if (newValue.toString().equals(NACHRICHTEN_MIT_DATEIANHANG)) {
                System.out.println("Nachrichten mit Dateianhang");
                orderedList.clear();
                for (int i = 0; i < chatBoxList.size(); i++) {
                    if (chatBoxList.get(i).hasAttachement())
                        orderedList.add(chatBoxList.get(i));
                }
                listView.setItems(orderedList);


            } else if (newValue.toString().equals(NACHRICHT_MIT_BILDANHANG)) {
                // Stored in currentFilter rather than used inline, so a later applyFilter call
                // reuses this test.
                currentFilter = new Filter() {
                    @Override
                    public boolean passesFilter(MessagePane messageBox) {
                        return messageBox.hasPictureAttachement();
                    }
                };
                System.out.println("Nachrichten mit Bildanhang");
                orderedList.clear();
                for (int i = 0; i < chatBoxList.size(); i++) {
                    if(currentFilter.passesFilter(chatBoxList.get(i)))
                        orderedList.add(chatBoxList.get(i));
                }
                listView.setItems(orderedList);

            } else if (newValue.toString().equals(BENUTZER)) {
                System.out.println("Benutzer ausgewählt");
                // The search dialog gets this controller through its constructor. showAndWait
                // blocks this listener until the dialog closes, and applyFilter closes it when
                // dialogStage is still set.
                dialogStage = new Stage();
                UserSearch controller = new UserSearch(this);
                FXMLLoader dialogLoader = new FXMLLoader(
                        getClass().getResource("/new_build/client/view/sepboard/GUIview/resources/layout/user_search.fxml"));
                dialogLoader.setController(controller);
                Parent root = null;
                try {
                    root = dialogLoader.load();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Scene scene = new Scene(root);
                dialogStage.setScene(scene);
                dialogStage.showAndWait();

            } else if (newValue.toString().equals(SYSTEMNACHRICHTEN)) {
                currentFilter = new Filter() {
                    @Override
                    public boolean passesFilter(MessagePane messageBox) {
                        return messageBox.isSystemMessage();
                    }
                };
                System.out.println("Systemnachrichten ausgewählt");
                orderedList.clear();
                for (int i = 0; i < chatBoxList.size(); i++) {
                    if(currentFilter.passesFilter(chatBoxList.get(i)))
                        orderedList.add(chatBoxList.get(i));
                }
                listView.setItems(orderedList);

            } else if (newValue.toString().equals(DATUM)) {
                System.out.println("Datum ausgewählt");
                dialogStage = new Stage();
                TimeSearch controller = new TimeSearch(this);
                FXMLLoader dialogLoader = new FXMLLoader(
                        getClass().getResource("/new_build/client/view/sepboard/GUIview/resources/layout/time_search.fxml"));
                dialogLoader.setController(controller);
                Parent root = null;
                try {
                    root = dialogLoader.load();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Scene scene = new Scene(root);
                dialogStage.setScene(scene);
                dialogStage.showAndWait();
            }
        });
    }


    /**
     * Loads a fresh message.fxml tree for every message and wraps it in a Scene so the fields can
     * be found by their fx:id. It fills in text, avatar, sender and time, attaches any file, and
     * appends the pane to chatBoxList. On an IOException the message is not shown at all.
     */
    public void addMessage(Message m) {
        try {


            FlowPane template = FXMLLoader.load(this.getClass().getResource("/new_build/client/view/sepboard/GUIview/resources/layout/message.fxml"));
            Scene templateScene = new Scene(template);
            Text contentField = (Text) templateScene.lookup("#contentField");
            Label nameField = (Label) templateScene.lookup("#nameField");
            Label timeField = (Label) templateScene.lookup("#timeField");
            ImageView picField = (ImageView) templateScene.lookup("#picField");
            Pane extensionPane = (Pane) templateScene.lookup("#extensionPane");


            contentField.setText(m.getContent());

            System.out.println(System.getProperty("user.dir"));
            Image image;
            // A sender without profile bytes gets the bundled default icon; otherwise the stored
            // bytes are decoded as an image.
            byte[] profilePic = m.getSendingUser().getProfilePic();
            if (profilePic == null)
                image = new Image("/new_build/client/view/sepboard/GUIview/resources/image/Places-user-identity-icon.png");
            else {

                ByteArrayInputStream in = new ByteArrayInputStream(m.getSendingUser().getProfilePic());
                image = new Image(in);
            }
            picField.setImage(image);
            User u = m.getSendingUser();
            nameField.setText(u.getFirstName() + " " + u.getLastName());

            // Only a sender whose first name is exactly "SYSTEM" gets a red name, which is how the
            // synthetic messages built in reactToNewMessage stand out.
            if (u.getFirstName().equals("SYSTEM"))
                nameField.setTextFill(Color.web("#ff0000"));
            // Converting to java.sql.Date makes toString print only yyyy-mm-dd, so the time of day
            // is not shown.
            timeField.setText(new Date(m.getTimeStamp().getTime()).toString());

            // file adding section
            if (m.getExtension() != null && m.getExtension().getType() == SepFile.class) {
                System.out.println("found a file with message");
                SepFile sendedFile = (SepFile) m.getExtension();
                if (sendedFile.isImage())
                    addImageToMessage(sendedFile, extensionPane);
                else
                    addFileToMessage(sendedFile, extensionPane);
            } else
                System.out.println("message does not contain a file");

            // at the end, add the messagebox to the list
            MessagePane messageBox = new ChatBox(template, m);
            // The list view shows this pane straight away only while it displays chatBoxList. An
            // active filter view in orderedList is not updated.
            chatBoxList.add(messageBox);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Puts the file name and a DownloadButton side by side in the message's extension pane; the
     * bytes stay in the SepFile until the user saves them.
     */
    private void addFileToMessage(SepFile sendedFile, Pane extensionPane) {
        System.out.println("file is no image");
        HBox fileselectionBox = new HBox();
        Label fileLabel = new Label(sendedFile.getName());
        DownloadButton downloadButton = new DownloadButton(sendedFile);
        fileselectionBox.getChildren().addAll(fileLabel, downloadButton);
        extensionPane.getChildren().add(fileselectionBox);
    }

    /**
     * Images are shown at a fixed height of 250, keeping their ratio. The pane's min, preferred and max heights are all
     * set to it so the list row keeps that height.
     */
    private void addImageToMessage(SepFile sendedFile, Pane extensionPane) {
        System.out.println("file is image");
        ImageView imageView = new ImageView();
        Image image = new Image(new ByteArrayInputStream(sendedFile.getByteData()));
        imageView.setImage(image);
        imageView.setFitHeight(250);
        imageView.setPreserveRatio(true);
        extensionPane.getChildren().add(imageView);
        extensionPane.setPrefWidth(imageView.getFitWidth());
        extensionPane.setPrefHeight(imageView.getFitHeight());
        extensionPane.setMinHeight(imageView.getFitHeight());
        extensionPane.setMaxHeight(imageView.getFitHeight());
        extensionPane.autosize();
    }


    /**
     * Reads the role map of the working group and adds one label per user, using the role's
     * toString. HashMap order is unspecified, so the list order can vary, and calling this again
     * would duplicate the entries because userRoles is never cleared.
     */
    private void addUsersToRoleList() {
        HashMap<User, PermissionRole> userRoleMap =
                ClientController.controller.getKnownTeamMap().get(ClientController.controller.getWorkingGroup()).getRoleMap();
        for (User u : userRoleMap.keySet()) {
            System.out.println("adding a new label ...");
            Label l = new Label();
            l.setText(u.getFirstName() + " " + u.getLastName() + " - " + userRoleMap.get(u));
            userRoles.add(l);
        }
        userRoleList.setItems(userRoles);
    }


    /**
     * Registers the box in pollBoxList for lookups by id and in chatBoxList for display. It then
     * resets the list view to chatBoxList, so an arriving poll replaces any active filtered view
     * with the full chat.
     */
    private void addPoll(Poll poll) {
        System.out.println("adding poll");
        FlowPane template = null;
        try {
            template = FXMLLoader.load(this.getClass().getResource("/new_build/client/view/sepboard/GUIview/resources/layout/poll.fxml"));
            PollBox box = new PollBox(template, poll, this);
            pollBoxList.add(box);
            chatBoxList.add(box);
            listView.setItems(chatBoxList);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only sends a VOTE_POLL request with an empty text. The local poll changes when the server
     * answers VOTE_SUCCESSFUL, which the private addVote overload handles.
     */
    public void addVote(int id, boolean value) {
        Vote v = new Vote(id, value);
        Message m = new Message(assignedGroup, Command.VOTE_POLL, ClientController.controller.getSendingUser(), "", v);
        ClientController.controller.sendMessage(m);
    }


    /**
     * Empty text is ignored even when a file is chosen, so a file can only be sent together with
     * text. The message goes to the current working group, and chosenFile is cleared before
     * sending.
     */
    public void sendButtonClicked() throws IOException {
        if (messageField.getText().equals(""))
            return;
        Message m = new Message(
                ClientController.controller.getWorkingGroup(),
                Command.SENDMESSAGE,
                ClientController.controller.getSendingUser(),
                messageField.getText(),
                this.chosenFile);
        this.chosenFile = null;
        ClientController.controller.sendMessage(m);
        messageField.setText("");
    }

    /**
     * The question comes from the message field and the end date from the date picker. A date must
     * be chosen first, because Date.valueOf is passed the picker's value directly and fails on
     * null.
     */
    public void pollButtonClicked() {
        Poll p = new Poll(0, messageField.getText(), Date.valueOf(datePicker.getValue()));
        Message m = new Message(assignedGroup, Command.ADDPOLL, ClientController.controller.getSendingUser(), "", p);
        ClientController.controller.sendMessage(m);
        messageField.setText("");
    }


    /**
     * The file ending is the text after the last dot, so "photo.png" gives "png". A name without a
     * dot gives lastIndexOf -1 and substring(0), so "README" yields the whole name. The comparison
     * with equals is case sensitive.
     */
    public void appendixButtonClicked() throws IOException {
        FileChooser fileChooser = new FileChooser();
        File fileWithPath = fileChooser.showOpenDialog(null);
        if (fileWithPath == null)
            return;

        int lastIndexBeforeFileEnding = fileWithPath.getName().lastIndexOf(".");
        System.out.println(lastIndexBeforeFileEnding + " laxt index before ending of selected file ...");
        String fileEnding = fileWithPath.getName().substring(lastIndexBeforeFileEnding + 1);
        System.out.println("filending is: " + fileEnding);

        SepFile tempFile = new SepFile(fileWithPath, fileWithPath.getName());

        for (PictureFileEnding ending : PictureFileEnding.values()) {
            if (fileEnding.equals(ending.getFileEnding()))
                makeFilePicture(tempFile);

        }
        // A file without byte data leaves any previously chosen file in place.
        if (tempFile.getByteData() != null) {
            this.chosenFile = tempFile;
            System.out.println("valid file is captured");
        }


    }

    private void makeFilePicture(SepFile pictureFile) {
        pictureFile.setImage(true);
    }


    /**
     * Runs later on the JavaFX thread. It marks the assigned group's messages as read through
     * updateReadIndex, then switches to the userhub layout.
     */
    public void backToUserHubButtonClicked() throws IOException {
        Platform.runLater(() -> {
            try {
                ClientController.controller.getKnownTeamMap().get(assignedGroup).updateReadIndex();
                changeScene("userhub");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    /**
     * Resolves the name to layout/<name>.fxml, so "userhub" loads userhub.fxml, and shows it on
     * the window that holds the send button. Any failure is printed and the current scene stays.
     */
    @Override
    public void changeScene(String changeToScene) {
        try {
            Stage stage = (Stage) sendButton.getScene().getWindow();
            Parent root = FXMLLoader.load(getClass().getResource("/new_build/client/view/sepboard/GUIview/resources/layout/" + changeToScene + ".fxml"));
            stage.setScene(new Scene(root));
            stage.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each status is checked in its own if and every UI change is queued with Platform.runLater.
     * Because initialize replays the history through here, the stored messages are rendered after
     * initialize returns, in queue order. POLL_FINISHED and the task statuses are turned into new
     * messages from ServerController.SYSTEM so that they render as red system lines.
     */
    @Override
    public void reactToNewMessage(Message m) {
        // Messages whose control header is not a ServerStatus, or that belong to another group,
        // are dropped here.
        if (m.getControlHeaderType().equals(ServerStatus.class) &&
                m.getGroup().equals(assignedGroup)) {
            ServerStatus status = (ServerStatus) m.getControlHeader();
            if (status.equals(ServerStatus.NEW_MESSAGE)) {
                System.out.println("adding message...");
                Platform.runLater(() -> addMessage(m));
            }
            if (status.equals(ServerStatus.POLL_CREATED))
                Platform.runLater(() -> addPoll((Poll) m.getExtension()));
            if (status.equals(ServerStatus.VOTE_SUCCESSFUL))
                Platform.runLater(() -> addVote(m.getSendingUser(), (Vote) m.getExtension()));
            if (status.equals(ServerStatus.MEMBER_JOINED))
                Platform.runLater(() -> addMessage(m));
            if (status.equals(ServerStatus.ROLE_CHANGED))
                Platform.runLater(() -> addMessage(m));
            if (status.equals(ServerStatus.MEMBER_LEFT))
                Platform.runLater(() -> addMessage(m));
            if (status.equals(ServerStatus.POLL_FINISHED)) {
                Message pollFinishedMessage = new Message(
                        m.getGroup(),
                        ServerStatus.NEW_MESSAGE,
                        ServerController.SYSTEM,
                        m.getContent(),
                        m.getExtension());

                Platform.runLater(() -> addMessage(pollFinishedMessage));
            }
            if (status.equals(ServerStatus.TASK_ADDED)) {
                Task t = (Task) m.getExtension();
                Message taskAddedMessage = new Message(
                        m.getGroup(),
                        ServerStatus.TASK_ADDED,
                        ServerController.SYSTEM,
                        "Task with Title '" + t.getTitle() + "' added",
                        null);
                Platform.runLater(() -> addMessage(taskAddedMessage));

            }
            if (status.equals(ServerStatus.TASK_CHANGED)) {
                Task t = (Task) m.getExtension();
                User u = t.getUser();
                // A task without an assigned user is shown as "no user added" rather than failing
                // on the null user.
                String userString = (u == null) ? "no user added" : u.getFirstName() + " " + u.getLastName();
                Message taskChangedMessage = new Message(
                        m.getGroup(),
                        ServerStatus.TASK_ADDED,
                        ServerController.SYSTEM,
                        "Task " + t.getTitle() + " got updated \nState: " + t.getState() + "\nUser: " + userString,
                        null);
                Platform.runLater(() -> addMessage(taskChangedMessage));

            }
        }
    }

    /**
     * Finds the poll with the voted id among the working group's polls, records the vote there and
     * redraws its PollBox.
     */
    private void addVote(User votingUser, Vote newVote) {
        for (Poll p : ClientController.controller.getKnownTeamMap().get(ClientController.controller.getWorkingGroup()).getPolls()) {
            if (p.getPollID() == newVote.getPollVotedIn()) {
                p.addVote(votingUser, newVote.getValue());
                PollBox box = getPollBoxById(p.getPollID());
                box.update();
            }
        }
    }

    /**
     * Returns the first box with a matching poll id. Optional.get throws when no box has that id,
     * so the poll must already have been added through addPoll.
     */
    private PollBox getPollBoxById(int id) {
        Optional<PollBox> foundBox = pollBoxList.stream().filter((PollBox b) -> {
            return b.getAssignedPoll().getPollID() == id;
        }).findFirst();
        return foundBox.get();
    }


    /**
     * The order matters here. assignedGroup must be set before the replay because
     * reactToNewMessage compares against it, and the selection listener is attached last so
     * selectFirst does not fire it.
     */
    public void initialize(URL location, ResourceBundle resources) {
        System.out.println("chatinit");
        filterSelector.getItems().addAll(
                KEIN_FILTER,
                LAUFENDE_ABSTIMMUNGEN,
                ABGESCHLOSSENE_ABSTIMMUNGEN,
                NACHRICHTEN_MIT_DATEIANHANG,
                NACHRICHT_MIT_BILDANHANG,
                BENUTZER,
                SYSTEMNACHRICHTEN,
                DATUM

        );
        filterSelector.getSelectionModel().selectFirst();
        listView.setItems(chatBoxList);
        ClientController.controller.registerViewController(this);
        assignedGroup = ClientController.controller.getWorkingGroup();
        GroupInformation groupInformation = ClientController.controller.getKnownTeamMap().get(assignedGroup);

        // build the current chat
        for (Message m : groupInformation.getMessagesInChatRoom()) {
            this.reactToNewMessage(m);
        }
        addUsersToRoleList();
        messageField.setPromptText("Enter your message here...");


        // show the permission button if the user is admin here
        if (ClientController.controller.getKnownTeamMap().get(assignedGroup).getRoleMap()
                .get(ClientController.controller.getSendingUser().removePassword()).hasAdminRights())
            includeAdminButton();
        choiceboxSelectionChangeListener();
    }

    /**
     * Adds a "Benutzerverwaltung" button to the chat header that switches to the
     * clientManagement_general layout.
     */
    private void includeAdminButton() {
        Button adminButton = new Button("Benutzerverwaltung");
        adminButton.setOnAction(e -> this.changeScene("clientManagement_general"));
        chatLabelBox.getChildren().addAll(adminButton);

    }

    /**
     * Used by the search dialogs to hand over their filter before they call applyFilter.
     */
    public void setFilter(Filter newFilter) {
        this.currentFilter = newFilter;
    }

    /**
     * Rebuilds orderedList from chatBoxList using currentFilter, closes and forgets any open
     * search dialog, and shows the result. A pane with no user is logged as a poll.
     */
    public void applyFilter() {
        orderedList.clear();
        for (MessagePane pane: chatBoxList) {
            if (currentFilter.passesFilter(pane)) {
                orderedList.add(pane);
                System.out.println("applies to filter");
            }
            else
                System.out.println((pane.getUser() == null ? "poll" : pane.getUser().getUserName()) + " doesnt apply");
        }
        if (dialogStage != null)
            dialogStage.close();
        dialogStage = null;
        listView.setItems(orderedList);
    }


}
