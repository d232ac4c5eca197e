/*
 * Runs the console client as a separate program and drives it with typed lines of the form group,
 * command, details, checking what it prints, while a SocketClient logged in on the same server
 * watches the console's messages as they arrive over the network. The first run starts before this
 * test calls RunningServer.shared(), so that run must end on a refused connection without a
 * NullPointerException.
 */
package new_build.client.controller;

import org.junit.jupiter.api.Test;

import new_build.RunningServer;
import new_build.SocketClient;
import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ConsoleClientTest {

    @Test
    void typedCommandsAreSentAndTheRepliesPrinted() throws Exception {
        // with no server to reach, the client ends at once
        RunningServer alone = RunningServer.program("new_build.client.controller.ClientController", "Connection refused");
        // Gives the refused client time to print any stack trace before the count is taken.
        Thread.sleep(1000);
        assertEquals(0, alone.count("NullPointerException"));
        RunningServer.shared();
        // A second console client is started once the server is up, and it is stopped in finally
        // even if a step fails.
        RunningServer console = RunningServer.program("new_build.client.controller.ClientController", "client started successfully");
        try (SocketClient watcher = new SocketClient()) {
            // gina is logged in so that carol's message in the default group has a recipient whose
            // received copy can be checked.
            watcher.register("gina", "pw");
            watcher.login("gina", "pw");
            console.command("default register carol Carol C pw");
            console.await("registration successful");
            // A wrong password must print the failure and still leave the client able to log in on
            // the next line.
            console.command("default login carol wrong");
            console.await("login failed");
            console.command("default login carol pw");
            console.await("login successful");
            console.command("default send hello");
            console.await("carol: hello");
            Message seen = watcher.await(ServerStatus.NEW_MESSAGE);
            assertEquals("hello", seen.getContent());
            assertEquals("carol", seen.getSendingUser().getUserName());
            console.command("default logout");
            console.await("logged out successful");
            // A line with no group and command prints the usage text.
            console.command("hello");
            console.await("syntax is: <group> <command> [<additional information>]");
        } finally {
            console.stop();
        }
    }
}
