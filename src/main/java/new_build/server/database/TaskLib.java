/*
 * Persists group tasks in the tasks table. insertTaskChanges writes one task as an insert or
 * update, and getTasksOfGroup reads a group's tasks and joins each task's assigned user from the
 * user table. Both use the connection opened by connect(). SQLExceptions are printed and
 * swallowed, so a failed write is invisible to the caller, and a read that fails part-way returns
 * the tasks built before the failure.
 */
package new_build.server.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedList;

import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.User;
import new_build.models.taskboard.State;
import new_build.models.taskboard.Task;

/**
 * Stores and loads the tasks of the groups through its own SQLConnection. connect() must be called
 * first.
 */
public class TaskLib {
    private SQLConnection sqlConnection;
    /**
     * This stays null until connect() runs, or when SQLConnection could not connect; the methods
     * then throw a NullPointerException, which their SQLException catch does not cover.
     */
    private Connection connection;

    public TaskLib() {
        this.sqlConnection = new SQLConnection();
    }

    public void connect() {
        System.out.println("Trying to connect to TaskDatabase");
        connection = sqlConnection.getConnection();
        System.out.println("Successfully connected to TaskDatabase");
    }

    public void close() {
        sqlConnection.close();
        System.out.println("Successfully disconnected from TaskDatabase");
    }

    /**
     * Inserts the task under its id, or updates the stored one.
     * @param t the task to store.
     */
    public void insertTaskChanges(Task t) {
        // On a duplicate key the update rewrites title, content, finishing date, state and user,
        // while groupID and date keep their first stored values.
        String query = "INSERT INTO tasks (taskID, groupID, title, content, date, finishingDate, state, userID) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE title = VALUES(title), " +
                "content = VALUES(content), finishingDate = VALUES(finishingDate), state = VALUES(state), " +
                "userID = VALUES(userID)";
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setInt(1, t.getTaskID());
            statement.setInt(2, t.getGroup().getId());
            statement.setString(3, t.getTitle());
            statement.setString(4, t.getContent());
            statement.setDate(5, t.getDate());
            statement.setDate(6, t.getFinishingDate());
            // The state is stored by enum name and read back with State.valueOf, so renaming a
            // constant makes older rows unreadable.
            statement.setString(7, t.getState().name());
            // An unassigned task stores SQL NULL instead of a user id.
            if (t.getUser() == null) {
                statement.setNull(8, Types.INTEGER);
            } else {
                statement.setInt(8, t.getUser().getID());
            }
            // The statement is printed before it runs, so it shows even when execution fails.
            sqlConnection.printUpdate(statement);
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param g the group of the tasks.
     * @return the tasks of the group as stored, with their user and state.
     */
    public LinkedList<Task> getTasksOfGroup(Group g) {
        LinkedList<Task> taskList = new LinkedList<>();
        String query = "SELECT t.taskID, t.title, t.content, t.date, t.finishingDate, t.state, t.userID, " +
                "u.username, u.firstname, u.lastname, u.profilePic FROM tasks t " +
                "LEFT JOIN user u ON t.userID = u.userID WHERE t.groupID = ?";
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setInt(1, g.getId());
            sqlConnection.printSelect(statement);
            ResultSet taskSet = statement.executeQuery();
            while (taskSet.next()) {
                // An unknown state name makes valueOf throw IllegalArgumentException, which ends
                // the whole read uncaught.
                State state = State.valueOf(taskSet.getString("state"));
                Task task = new Task(taskSet.getInt("taskID"), g, taskSet.getString("title"),
                        taskSet.getString("content"), taskSet.getDate("date"), taskSet.getDate("finishingDate"), state);
                // A null username means no user row joined, so the task is left without a user.
                if (taskSet.getString("username") != null) {
                    task.setUser(new User(taskSet.getInt("userID"), taskSet.getString("username"),
                            taskSet.getString("firstname"), taskSet.getString("lastname"), taskSet.getBytes("profilePic")));
                    // setUser sets PLANNED, so the stored state is given back afterwards
                    task.setState(state);
                }
                taskList.add(task);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return taskList;
    }
}
