package new_build.server.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Opens and closes one JDBC connection to MariaDB. URL, user and password come from the system
 * properties sepboard.db.url, sepboard.db.user and sepboard.db.password; the default is the local
 * server's database sepboard as root with an empty password.
 */
public class SQLConnection {
    private Connection connection;

    public Connection getConnection() {
        try {
            connection = DriverManager.getConnection(
                    System.getProperty("sepboard.db.url", "jdbc:mariadb://localhost:3306/sepboard"),
                    System.getProperty("sepboard.db.user", "root"),
                    System.getProperty("sepboard.db.password", ""));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return connection;
    }

    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void printSelect(PreparedStatement statement) {
        System.out.println("select: " + statement);
    }

    public void printUpdate(PreparedStatement statement) {
        System.out.println("update: " + statement);
    }
}
