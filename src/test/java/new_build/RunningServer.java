package new_build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The server as its own process on port 1337, against the tests' own database sepboard_test, or
 * another of the program's starts; its console is written through command().
 */
public final class RunningServer {
    public static final String DATABASE = "sepboard_test";
    public static final String URL = "jdbc:mariadb://localhost:3306/" + DATABASE;
    private static RunningServer shared;
    private final Process process;
    private final Writer console;
    private final StringBuffer log = new StringBuffer();

    private RunningServer(String mainClass, String started) throws Exception {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dsepboard.db.url=" + URL,
                "-cp", System.getProperty("java.class.path"), mainClass)
                .redirectErrorStream(true).start();
        console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    log.append(line).append('\n');
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        await(started);
    }

    /** Starts the server on the database as it is. */
    public static RunningServer start() throws Exception {
        return new RunningServer("new_build.server.control.ServerController", "Server initialized");
    }

    /** Starts another main class of the program, once it has printed the given text. */
    public static RunningServer program(String mainClass, String started) throws Exception {
        return new RunningServer(mainClass, started);
    }

    /**
     * One server on a fresh database for this test JVM, ended when the JVM ends: clients of the
     * program's own end their process once the server goes away.
     */
    public static synchronized RunningServer shared() throws Exception {
        if (shared == null) {
            freshDatabase();
            shared = start();
            Runtime.getRuntime().addShutdownHook(new Thread(shared::stop));
        }
        return shared;
    }

    /** Drops the tests' database and creates it anew from the shipped schema. */
    public static void freshDatabase() throws Exception {
        String schema = new String(RunningServer.class.getResourceAsStream("/schema.sql").readAllBytes(),
                StandardCharsets.UTF_8).replaceAll("--[^\n]*", "");
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/", "root", "");
             Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS " + DATABASE);
            s.execute("CREATE DATABASE " + DATABASE);
            s.execute("USE " + DATABASE);
            for (String statement : schema.split(";")) {
                if (!statement.isBlank()) {
                    s.execute(statement);
                }
            }
        }
    }

    /** The first column of the first row of a query on the tests' database. */
    public static String query(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "root", "");
             ResultSet r = c.createStatement().executeQuery(sql)) {
            return r.next() ? r.getString(1) : null;
        }
    }

    public void command(String command) throws Exception {
        console.write(command + "\n");
        console.flush();
    }

    public String log() {
        return log.toString();
    }

    public int count(String text) {
        return log().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /** Waits until the server has printed the text as often as given. */
    public void await(String text, int times) throws Exception {
        for (int i = 0; i < 300 && count(text) < times; i++) {
            Thread.sleep(100);
        }
        if (count(text) < times) {
            fail("process did not print '" + text + "':\n" + log());
        }
    }

    public void await(String text) throws Exception {
        await(text, 1);
    }

    /** The console's shutdown, which stores everything and ends the process. */
    public void shutdown() throws Exception {
        command("shutdown");
        if (!process.waitFor(30, TimeUnit.SECONDS)) {
            fail("server did not shut down");
        }
    }

    /**
     * Shuts the server down and starts it again on what it stored. Waits first: a closed client's
     * logout shares the database connections.
     */
    public RunningServer restart() throws Exception {
        Thread.sleep(1500);
        shutdown();
        return start();
    }

    public void stop() {
        process.destroy();
        try {
            process.waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }
}
