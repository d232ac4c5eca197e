package new_build;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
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
        RunningServer.shared();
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

    public static ClientController client() {
        return ClientController.controller;
    }
}
