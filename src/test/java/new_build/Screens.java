package new_build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import new_build.client.controller.ClientController;
import new_build.client.view.sepboard.GUIview.Main;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The JavaFX client started through Main against the tests' server, and what a person does on its
 * screens: type, click, read, take a screenshot.
 */
public final class Screens {
    private static Stage stage;

    public static void start() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        started.await();
        Platform.setImplicitExit(false);
        onFx(() -> {
            stage = new Stage();
            new Main().start(stage);
            return null;
        });
    }

    public static <T> T onFx(Callable<T> action) throws Exception {
        if (Platform.isFxApplicationThread()) {
            return action.call();
        }
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    /** The node with this fx:id, or else the button or label showing this text, in the window. */
    public static Node find(String idOrText) throws Exception {
        return onFx(() -> {
            Node node = stage.getScene().lookup("#" + idOrText);
            if (node == null) {
                node = stage.getScene().getRoot().lookupAll("*").stream()
                        .filter(n -> n instanceof Labeled && idOrText.equals(((Labeled) n).getText()))
                        .findFirst().orElse(null);
            }
            return node;
        });
    }

    /** Waits until the window shows this node, e.g. after a scene change. */
    public static Node await(String idOrText) throws Exception {
        for (int i = 0; i < 100; i++) {
            Node node = find(idOrText);
            if (node != null && node.isVisible()) {
                return node;
            }
            Thread.sleep(100);
        }
        screenshot("missing-" + idOrText);
        return fail("screen shows no " + idOrText);
    }

    public static void type(String id, String text) throws Exception {
        TextInputControl field = (TextInputControl) await(id);
        onFx(() -> {
            field.setText(text);
            return null;
        });
    }

    public static void click(String idOrText) throws Exception {
        ButtonBase button = (ButtonBase) await(idOrText);
        onFx(() -> {
            button.fire();
            return null;
        });
    }

    public static String text(String id) throws Exception {
        Labeled label = (Labeled) await(id);
        return onFx(label::getText);
    }

    /** Waits until a condition read on the FX thread holds. */
    public static void until(Callable<Boolean> condition, String what) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (onFx(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        screenshot("failed");
        fail("screen never showed " + what);
    }

    public static void screenshot(String name) throws Exception {
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        ImageIO.write(SwingFXUtils.fromFXImage(onFx(() -> stage.getScene().snapshot(null)), null), "png", file);
    }

    public static void login(String userName, String password) throws Exception {
        type("usernameField", userName);
        type("passwordField", password);
        click("loginButton");
        await("groupList");
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> items(String id) throws Exception {
        ListView<T> list = (ListView<T>) await(id);
        return onFx(() -> List.copyOf(list.getItems()));
    }

    /** The hub's entry of a group, found by its name label. */
    public static AnchorPane groupBox(String name) throws Exception {
        for (AnchorPane box : Screens.<AnchorPane>items("groupList")) {
            if (onFx(() -> ((Label) box.lookup("#groupNameLabel")).getText()).equals("Gruppe: " + name)) {
                return box;
            }
        }
        throw new AssertionError("hub lists no group " + name);
    }

    public static void open(String group, String buttonId) throws Exception {
        Button button = (Button) groupBox(group).lookup("#" + buttonId);
        onFx(() -> {
            button.fire();
            return null;
        });
    }

    /** A click on an entry: the list selects it and the entry marks its task or user. */
    public static void mark(String listId, int index) throws Exception {
        ListView<Node> list = (ListView<Node>) await(listId);
        onFx(() -> {
            list.getSelectionModel().select(index);
            list.getItems().get(index).getOnMouseClicked().handle(null);
            return null;
        });
    }

    /**
     * Clicks the node with the mouse and answers the native file dialog that it opens, as a person
     * does with the keyboard: Ctrl+L, the whole path, Enter. Without a window manager only xdotool
     * can give the dialog the keyboard's focus.
     */
    public static void chooseFile(Node node, String path) throws Exception {
        List<String> before = windows();
        Bounds bounds = onFx(() -> node.localToScreen(node.getBoundsInLocal()));
        xdotool("mousemove", "--sync", "" + (int) bounds.getCenterX(), "" + (int) bounds.getCenterY(), "click", "1");
        for (int i = 0; i < 100 && windows().size() <= before.size(); i++) {
            Thread.sleep(100);
        }
        List<String> dialog = windows();
        dialog.removeAll(before);
        Thread.sleep(500);
        xdotool("windowfocus", "--sync", dialog.get(0), "key", "ctrl+l", "sleep", "0.5", "key", "ctrl+a", "type", "--delay", "20", path);
        // the first Enter may only take the path in; the next one answers
        for (int i = 0; i < 20 && windows().size() > before.size(); i++) {
            xdotool("key", "Return");
            Thread.sleep(700);
        }
    }

    /** The program's windows that show, by their X ids. */
    private static List<String> windows() throws Exception {
        return new ArrayList<>(List.of(xdotool("search", "--onlyvisible", "--classname", "java").split("\\s+")));
    }

    private static String xdotool(String... arguments) throws Exception {
        List<String> command = new ArrayList<>(List.of(arguments));
        command.add(0, "xdotool");
        Process process = new ProcessBuilder(command).start();
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out;
    }

    public static ClientController client() {
        return ClientController.controller;
    }
}
