/*
 * Walks the JavaFX client through a whole session against the shared server. The tests run in
 * @Order sequence and share one running client, so each test starts on the screen the previous one
 * left. ada and bob are registered in the first test, ada stays logged in from the second test on,
 * and team is created in the third test and then used by the chat, user management and task board
 * tests. Nodes are reached through the Screens helpers, and Thread.sleep covers server round trips
 * that change no node the test could wait for.
 */
package new_build.client.view.sepboard.GUIview.controller;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import new_build.RunningServer;
import new_build.Screens;
import new_build.client.view.sepboard.GUIview.Main;

import static new_build.Screens.await;
import static new_build.Screens.chooseFile;
import static new_build.Screens.click;
import static new_build.Screens.client;
import static new_build.Screens.find;
import static new_build.Screens.groupBox;
import static new_build.Screens.items;
import static new_build.Screens.login;
import static new_build.Screens.mark;
import static new_build.Screens.onFx;
import static new_build.Screens.open;
import static new_build.Screens.screenshot;
import static new_build.Screens.text;
import static new_build.Screens.type;
import static new_build.Screens.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The jobs of the JavaFX client, one after the other as a person does them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScreensTest {

    @BeforeAll
    static void startClient() throws Exception {
        // The shared server is started first, then the one client that every test here drives.
        RunningServer.shared();
        Screens.start();
    }

    /**
     * Fills the form with password pw and submits it with the button of the same id that opened
     * it; the return of the login screen marks success.
     */
    private static void register(String userName, String firstName, String lastName) throws Exception {
        click("registerButton");
        type("surnameField", firstName);
        type("lastnameField", lastName);
        type("usernameField", userName);
        type("passwordField", "pw");
        click("registerButton");
        await("loginButton");
    }

    private static void logout() throws Exception {
        click("Abmelden");
        await("loginButton");
    }

    @Test
    @Order(1)
    void registrationAndWrongPassword() throws Exception {
        // Each form is opened and left again through its back button, ending on the login screen
        // each time.
        for (String form : new String[] {"registerButton", "Passwort vergessen"}) {
            click(form);
            click("backButton");
            await("loginButton");
        }
        click("Passwort vergessen");
        type("usernameField", "ada");
        type("passwordField", "new");
        click("Zurücksetzen");
        await("approvedPasswordField"); // the profile settings screen, with nobody logged in
        onFx(() -> {
            // changeScene runs through onFx, and the lambda returns null only because onFx expects
            // a value.
            Main.changeScene("login");
            return null;
        });
        // Both users get the password pw; bob is only needed as the second user in the user
        // management test.
        register("ada", "Ada", "Lovelace");
        register("bob", "Bob", "Builder");
        type("usernameField", "ada");
        type("passwordField", "wrong");
        click("loginButton");
        // Waiting for passwordIsFalse is how the refusal of the wrong password is observed.
        await("passwordIsFalse");
        screenshot("login-wrong-password");
    }

    @Test
    @Order(2)
    void hubShowsUserAndGroups() throws Exception {
        login("ada", "pw");
        assertEquals("Benutzername: ada", text("usernameLabel"));
        assertEquals("Vorname: Ada", text("firstnameLabel"));
        AnchorPane defaultGroup = groupBox("default");
        // The labels are read through onFx, and the leading space in the messages text is part of
        // what the hub shows.
        assertEquals(" new Messages: 0", onFx(() -> ((Label) defaultGroup.lookup("#newMessagesLabel")).getText()));
        assertEquals("new Polls: 0", onFx(() -> ((Label) defaultGroup.lookup("#newPollsLabel")).getText()));
    }

    @Test
    @Order(3)
    void createdGroupIsListedAfterLoggingInAgain() throws Exception {
        type("newGroupName", "team");
        click("createNewGroupButton");
        // Gives the server time to store the group before logout; the group only shows up after
        // logging in again.
        Thread.sleep(500);
        logout();
        login("ada", "pw");
        // Finding the team box is the whole check.
        groupBox("team");
        screenshot("userhub");
    }

    @Test
    @Order(4)
    void profileSettingsChangeNamesAndPassword() throws Exception {
        click("profileSettingsButton");
        // The screen is opened and aborted once, and the change itself is made on the second
        // opening.
        click("abortButton");
        click("profileSettingsButton");
        type("surnameField", "Augusta");
        type("lastnameField", "King");
        type("passwordField", "pw2");
        type("approvedPasswordField", "pw3");
        click("Ändern");
        Thread.sleep(500);
        assertNotNull(find("approvedPasswordField")); // a confirmation that differs sends nothing
        // A matching confirmation sends the change, and the return of the hub's groupList shows it
        // was accepted.
        type("approvedPasswordField", "pw2");
        click("Ändern");
        await("groupList");
        Thread.sleep(500);
        logout();
        // Logging in with pw2 proves that the password change reached the server.
        login("ada", "pw2");
        assertEquals("Vorname: Augusta", text("firstnameLabel"));
        assertEquals("Nachname: King", text("lastnameLabel"));
    }

    private static List<MessagePane> chat() throws Exception {
        // Chat entries are the items of the node with id listView, returned as MessagePane for the
        // filter checks.
        return items("listView");
    }

    /** Sends a message; a file is attached first through the chat's file dialog. */
    private static void send(String text, Path file) throws Exception {
        if (file != null) {
            chooseFile(await("appendixButton"), file.toString());
            // The wait is on the controller's chosenFile, because the file dialog leaves no node
            // to wait for.
            until(() -> ((ChatController) client().getViewController()).chosenFile != null, "the file attached");
        }
        type("messageField", text);
        click("sendButton");
    }

    private static void filter(String choice) throws Exception {
        ChoiceBox<String> selector = (ChoiceBox<String>) await("filterSelector");
        // the user and date filters wait in a dialog of their own
        Platform.runLater(() -> selector.getSelectionModel().select(choice));
        Thread.sleep(300);
    }

    private static Stage dialog() throws Exception {
        // A second window means a dialog has opened; the right one is picked by a node that only
        // the user dialog or the date dialog holds.
        until(() -> Window.getWindows().size() > 1, "a search dialog");
        return onFx(() -> (Stage) Window.getWindows().stream().filter(w -> w.getScene().lookup("#userListView") != null
                || w.getScene().lookup("#startDatePicker") != null).findFirst().orElseThrow());
    }

    @Test
    @Order(5)
    void chatWithFilesPollAndFilters() throws Exception {
        open("team", "chatButton");
        await("sendButton");
        // A new temporary directory keeps names such as saved.txt apart between runs.
        Path files = Files.createTempDirectory("sepfiles");
        Files.writeString(files.resolve("notes.txt"), "some notes");
        // A 40 by 30 image shown at fitHeight 250 keeps its ratio, 250 * 40 / 30 = 333.3, which
        // rounds to the 333 checked below.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", files.resolve("picture.png").toFile());
        send("hello team", null);
        send("the notes", files.resolve("notes.txt"));
        send("a picture", files.resolve("picture.png"));
        // The three messages are plain, with notes.txt and with picture.png, at indexes 0, 1 and
        // 2.
        until(() -> ((ListView<?>) find("listView")).getItems().size() == 3, "three messages");
        List<MessagePane> panes = chat();
        // Saving the notes attachment through its DownloadButton and file dialog and reading the
        // saved file back checks the content after a full round trip.
        chooseFile(panes.get(1).lookupAll("*").stream().filter(n -> n instanceof DownloadButton).findFirst().orElseThrow(),
                files.resolve("saved.txt").toString());
        until(() -> Files.exists(files.resolve("saved.txt")), "the download saved");
        assertEquals("some notes", Files.readString(files.resolve("saved.txt")));
        assertTrue(panes.get(2).lookupAll("*").stream().anyMatch(n -> n instanceof ImageView && n.getParent() instanceof Pane
                && ((ImageView) n).getFitHeight() == 250 && Math.round(n.getLayoutBounds().getWidth()) == 333));
        ((DatePicker) await("datePicker")).setValue(LocalDate.now().plusDays(1));
        type("messageField", "pizza?");
        click("Umfrage erstellen");
        until(() -> chat().stream().anyMatch(p -> p instanceof PollBox), "the poll");
        PollBox poll = (PollBox) chat().stream().filter(p -> p instanceof PollBox).findFirst().orElseThrow();
        Button voteFor = (Button) poll.lookup("#VoteForButton");
        onFx(() -> {
            voteFor.fire();
            return null;
        });
        // 1:0(0) is the text the vote field must show after ada's single vote for the poll.
        until(() -> ((Label) poll.lookup("#voteField")).getText().equals("1:0(0)"), "the vote counted");
        screenshot("chat");

        filter(ChatController.LAUFENDE_ABSTIMMUNGEN);
        // Each filter below must leave exactly its kind of entries: the open poll, no finished
        // poll, the file message, the image message, and then a non-empty list of system messages
        // only.
        assertEquals(List.of(poll), chat());
        filter(ChatController.ABGESCHLOSSENE_ABSTIMMUNGEN);
        assertEquals(0, chat().size());
        filter(ChatController.NACHRICHTEN_MIT_DATEIANHANG);
        assertEquals(List.of(panes.get(1)), chat());
        filter(ChatController.NACHRICHT_MIT_BILDANHANG);
        assertEquals(List.of(panes.get(2)), chat());
        filter(ChatController.SYSTEMNACHRICHTEN);
        assertTrue(chat().stream().allMatch(MessagePane::isSystemMessage) && !chat().isEmpty());
        filter(ChatController.BENUTZER);
        Stage users = dialog();
        onFx(() -> {
            ((Button) users.getScene().lookup("#selectButton")).fire();
            return null;
        });
        assertTrue(chat().containsAll(panes)); // no user chosen yet: every message passes
        onFx(() -> {
            ListView<Label> list = (ListView<Label>) users.getScene().lookup("#userListView");
            // Choosing ada must leave exactly the three messages in their order, with the poll
            // left out.
            list.getSelectionModel().select(list.getItems().stream().filter(l -> l.getText().equals("ada")).findFirst().orElseThrow());
            ((Button) users.getScene().lookup("#selectButton")).fire();
            return null;
        });
        assertEquals(panes.subList(0, 3), chat());
        filter(ChatController.DATUM);
        Stage dates = dialog();
        onFx(() -> {
            ((DatePicker) dates.getScene().lookup("#startDatePicker")).setValue(LocalDate.now());
            ((Button) dates.getScene().lookup("#SearchButton")).fire();
            return null;
        });
        assertTrue(chat().containsAll(panes)); // no end chosen yet: every message passes
        onFx(() -> {
            ((DatePicker) dates.getScene().lookup("#startDatePicker")).setValue(LocalDate.now());
            ((DatePicker) dates.getScene().lookup("#endDatePicker")).setValue(LocalDate.now().plusDays(1));
            ((Button) dates.getScene().lookup("#SearchButton")).fire();
            return null;
        });
        assertTrue(chat().containsAll(panes.subList(0, 3)) && !chat().contains(poll));
        filter(ChatController.KEIN_FILTER);
        // The poll comes back once no filter is set.
        assertTrue(chat().contains(poll));
    }

    private static String roleOfBob() throws Exception {
        // Waits until the list holds two users; entries read like "Bob Builder -> USER", and bob's
        // entry is found by his first name.
        until(() -> ((ListView<?>) find("listOfClientManagement")).getItems().size() == 2, "all users");
        return Screens.<UserLabel>items("listOfClientManagement").stream().map(Label::getText)
                .filter(t -> t.startsWith("Bob")).findFirst().orElseThrow();
    }

    /**
     * Selects bob, presses the given button, then leaves and reopens user management so that
     * roleOfBob reads a freshly opened list.
     */
    private static void changeBob(String buttonId) throws Exception {
        ListView<UserLabel> list = (ListView<UserLabel>) await("listOfClientManagement");
        onFx(() -> {
            list.getSelectionModel().select(list.getItems().stream().filter(l -> l.getText().startsWith("Bob")).findFirst().orElseThrow());
            return null;
        });
        click(buttonId);
        Thread.sleep(500);
        click("goBackButton");
        click("Benutzerverwaltung");
    }

    @Test
    @Order(6)
    void userManagementAddsPromotesAndRemoves() throws Exception {
        click("Benutzerverwaltung");
        assertEquals("Bob Builder -> NONE", roleOfBob());
        changeBob("addButton");
        assertEquals("Bob Builder -> USER", roleOfBob());
        changeBob("teamleaderButton");
        assertEquals("Bob Builder -> TEAMLEADER", roleOfBob());
        // Counted in the log of the shared server, so this covers every CHANGEROLE sent to it up
        // to this point.
        assertEquals(1, RunningServer.shared().count("Command: CHANGEROLE"));
        screenshot("user-management");
        changeBob("removeButton");
        assertEquals("Bob Builder -> NONE", roleOfBob());
        click("goBackButton");
        click("backToUserHubButton");
        await("groupList");
    }

    @Test
    @Order(7)
    void taskBoardCreatesApprovesAssignsAndClaims() throws Exception {
        open("team", "taskboardButton");
        await("approveButton");
        type("headerField", "ab");
        click("createTaskButton");
        // A two-letter title must leave the header field unchanged, while the two titles below are
        // created.
        assertEquals("ab", onFx(() -> ((javafx.scene.control.TextField) find("headerField")).getText()));
        for (String title : new String[] {"report", "slides"}) {
            type("headerField", title);
            type("newTaskField", "for monday");
            click("createTaskButton");
        }
        until(() -> ((ListView<?>) find("listTasksCreated")).getItems().size() == 2, "two created tasks");
        for (int i = 0; i < 2; i++) {
            // Row 0 is marked each time because an approved task leaves the created list and the
            // next task moves to the top.
            mark("listTasksCreated", 0);
            click("approveButton");
            Thread.sleep(500);
        }
        assertEquals(0, items("listTasksCreated").size());
        until(() -> ((ListView<?>) find("tableTasksApproved")).getItems().size() == 2, "two approved tasks");
        mark("tableTasksApproved", 0);
        List<Node> users = items("listUsers");
        // ada's row is found by its taskboardUser label and marked by its index.
        mark("listUsers", users.indexOf(users.stream().filter(n -> "ada".equals(((Label) n.lookup("#taskboardUser")).getText())).findFirst().orElseThrow()));
        click("Benutzer zuweisen");
        Thread.sleep(500);
        // A task is then claimed by ada as the logged-in user, and the check waits until both
        // approved tasks show ada.
        mark("tableTasksApproved", 0);
        click("novateTaskButton");
        until(() -> ((ListView<Node>) find("tableTasksApproved")).getItems().stream()
                .filter(n -> "ada".equals(((Label) n.lookup("#taskUser")).getText())).count() == 2
                && ((ListView<?>) find("tableTasksApproved")).getItems().size() == 2, "both tasks taken by ada");
        screenshot("taskboard");
        click("backToUserHubButton");
        await("groupList");
    }
}
