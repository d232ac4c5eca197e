package new_build.server.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;

import new_build.models.network_organisation.User;
import new_build.models.network_organisation.UserLogin;
import new_build.server.control.ServerController;

/**
 * Stores and loads users through its own SQLConnection. connect() must be called first; the
 * constructor opens nothing.
 */
public class UserLib {
    private SQLConnection sqlConnection;
    private Connection connection;

    public UserLib() {
        this.sqlConnection = new SQLConnection();
    }

    public void connect() {
        System.out.println("Trying to connect to UserDatabase");
        connection = sqlConnection.getConnection();
        System.out.println("Successfully connected to UserDatabase");
    }

    public void close() {
        sqlConnection.close();
        System.out.println("Successfully disconnected from UserDatabase");
    }

    /**
     * Stores the time at which the user logged out.
     * @param user the user who logged out.
     */
    public void logout(UserLogin user) {
        String query = "UPDATE user SET lastLogout = CURRENT_TIMESTAMP WHERE userID = ?";
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setInt(1, user.getID());
            sqlConnection.printUpdate(statement);
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the user under its own id, or updates names, password and picture of the stored one.
     * @param user the user to store.
     */
    public void insertLoginChanges(UserLogin user) {
        String query = "INSERT INTO user (userID, username, firstname, lastname, password, profilePic) " +
                "VALUES (?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE firstname = VALUES(firstname), " +
                "lastname = VALUES(lastname), password = VALUES(password), profilePic = VALUES(profilePic)";
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setInt(1, user.getID());
            statement.setString(2, user.getUserName());
            statement.setString(3, user.getFirstName());
            statement.setString(4, user.getLastName());
            statement.setString(5, user.getPassword());
            statement.setBytes(6, user.getProfilePic());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return every stored user with its password, an empty array if the query fails.
     */
    public UserLogin[] getAllUserLogin() {
        LinkedList<UserLogin> userList = new LinkedList<>();
        String query = "SELECT userID, username, firstname, lastname, password, profilePic FROM user";
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            sqlConnection.printSelect(statement);
            ResultSet userSet = statement.executeQuery();
            while (userSet.next()) {
                userList.add(new UserLogin(userSet.getInt("userID"), userSet.getString("username"),
                        userSet.getString("firstname"), userSet.getString("lastname"),
                        userSet.getString("password"), userSet.getBytes("profilePic")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userList.toArray(new UserLogin[0]);
    }

    /**
     * @param userID id of the user.
     * @return the stored user without password, ServerController.SYSTEM for its id (the server's
     * own messages are stored with it, and it has no row), or null if there is none.
     */
    public User getUserByID(int userID) {
        if (userID == ServerController.SYSTEM.getID()) {
            return ServerController.SYSTEM;
        }
        String query = "SELECT userID, username, firstname, lastname, profilePic FROM user WHERE userID = ?";
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setInt(1, userID);
            sqlConnection.printSelect(statement);
            ResultSet userSet = statement.executeQuery();
            if (userSet.next()) {
                return new User(userSet.getInt("userID"), userSet.getString("username"),
                        userSet.getString("firstname"), userSet.getString("lastname"),
                        userSet.getBytes("profilePic"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
