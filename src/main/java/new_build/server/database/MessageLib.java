/*
 * Reads and stores group messages in a SQL messages table over one connection opened by connect.
 * getMessagesInGroup gets rows from getMessageSet and rebuilds each row as a Message, with the
 * sender looked up through UserLib. insertMessageChanges first asks messageExists for a matching
 * row, then writes through one of two insert helpers, depending on whether the message carries a
 * SepFile. connect must run before any query, because connection stays null until then. SQL
 * failures are printed rather than thrown.
 */
package new_build.server.database;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.Objects;

import javax.sql.rowset.serial.SerialBlob;

import new_build.models.common.data.Sendable;
import new_build.models.common.data.SepFile;
import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.User;

public class MessageLib {
    private SQLConnection sqlConnection;
    /**
     * Set only by connect. Every query method uses it.
     */
    private Connection connection;
    private UserLib userLib;

    /**
     * Takes the shared UserLib so that each stored userID can be turned back into a User when
     * messages are read.
     */
    public MessageLib(UserLib userLib){
        this.userLib = userLib;
        this.sqlConnection = new SQLConnection();
    }

    public void connect() {
        System.out.println("Trying to connect to MessageDatabase");
        connection = sqlConnection.getConnection();
        System.out.println("Successfully connected to MessageDatabase");
    }

    public void close() {
        sqlConnection.close();
        System.out.println("Successfully disconnected from MessageDatabase");
    }

    /**
     * Extracts all messages of one group from the Database.
     * @param g Group of which you want all messages stored in the Database.
     * @return List of the messages.
     */
    public LinkedList<Message> getMessagesInGroup(Group g){
        LinkedList<Message> messageList = new LinkedList<>();
        try {
            ResultSet messageSet = getMessageSet(g);
            // a failed query gives no result set, and no messages
            if (messageSet == null) return messageList;
            while (messageSet.next()) {
                // An empty or null ServerStatus column falls back to COMMAND_UNKNOWN. Any other
                // value must match a ServerStatus constant name exactly for valueOf to accept it.
                Enum controlHeader;
                if(messageSet.getString("ServerStatus") != null && !Objects.equals(messageSet.getString("ServerStatus"), ""))
                    controlHeader = ServerStatus.valueOf(messageSet.getString("ServerStatus"));
                else controlHeader = ServerStatus.COMMAND_UNKNOWN;
                SepFile file = new SepFile(messageSet.getBytes("extension"), messageSet.getString("filename"));
                // A row with neither filename nor extension bytes is a message without an
                // attachment, so its file is null and not an empty SepFile.
                if(file.getByteData() == null && file.getName() == null) file = null;
                else {
                    // The check is a case-insensitive substring test, so "Photo.JPG" and
                    // "a.png.txt" are both marked as images, while "a.gif" is not.
                    if(file.getName() != null && (file.getName().toLowerCase().contains(".jpg") || file.getName().toLowerCase().contains(".png") || file.getName().toLowerCase().contains(".bmp")))
                        file.setImage(true);
                    else
                        file.setImage(false);
                }
                // One UserLib lookup runs for each message row.
                User sendingUser = userLib.getUserByID(messageSet.getInt("userID"));
                String content = messageSet.getString("content");
                // The time stamp is read with its milliseconds, so messageExists finds it again.
                java.util.Date timeStamp = messageSet.getTimestamp("timestamp");
                Message message = new Message(g, controlHeader, sendingUser, content, file);
                message.setTimeStamp(new Date(timeStamp.getTime()));
                messageList.add(message);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messageList;
    }

    /**
     * Returns the open result set, which the caller walks. It returns null when preparing or
     * running the query fails.
     */
    private ResultSet getMessageSet(Group g) {
        String query;
        query = "SELECT userID, content, timestamp, " +
                "filename, extension, ServerStatus FROM messages " +
                "WHERE groupID = ?";

        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setInt(1, g.getId());
            sqlConnection.printSelect(statement);
            return statement.executeQuery();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inserts a message into the Database.
     *
     * @param m Message to insert into the Database.
     */
    public void insertMessageChanges(Message m) {
        Sendable file = m.getExtension();
        // The duplicate test compares content, sender, group, timestamp and control header only,
        // so two messages that differ only in their attachment count as the same message and the
        // second is not stored.
        boolean entryExists = messageExists(m);
        if (!entryExists) {
            // A message with a Sendable whose getType is not SepFile.class matches neither branch,
            // so nothing is written for it.
            if(file != null) {
                if(file.getType() == SepFile.class)
                    addMessageWithSepFile(m);
            }else{
                addMessageWithoutSepFile(m);
            }
        }
    }

    private void addMessageWithSepFile(Message m) {
        String query;
        String content = m.getContent();
        int userID = m.getSendingUser().getID();
        int groupID = m.getGroup().getId();
        // The Timestamp is built from the epoch milliseconds, so the stored value keeps the same
        // precision that messageExists later compares against.
        Timestamp timeStamp = new Timestamp(m.getTimeStamp().getTime());
        String serverStatus = m.getControlHeader().toString();
        Blob blob;
        String filename;
        try {
            SepFile sepFile = (SepFile) m.getExtension();
            filename = sepFile.getName();
            byte[] data = sepFile.getByteData();
            // The attachment bytes are wrapped in a SerialBlob so they can be bound with setBlob
            // to the extension column.
            blob = new SerialBlob(data);
            query = "INSERT INTO messages (content, userID, groupID, timestamp, filename, " +
                    "extension, " +
                    "ServerStatus) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?)";

            PreparedStatement statement = connection.prepareStatement(query);
            statement.setString(1, content);
            statement.setInt(2, userID);
            statement.setInt(3, groupID);
            statement.setTimestamp(4, timeStamp);
            statement.setString(5, filename);
            statement.setBlob(6, blob);
            statement.setString(7, serverStatus);
            sqlConnection.printUpdate(statement);
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves filename and extension out of the insert. Those columns are what getMessagesInGroup
     * tests to decide that a message has no file.
     */
    private void addMessageWithoutSepFile(Message m) {
        String query;
        String content = m.getContent();
        int userID = m.getSendingUser().getID();
        int groupID = m.getGroup().getId();
        Timestamp timestamp = new Timestamp(m.getTimeStamp().getTime());
        String serverStatus = m.getControlHeader().toString();
        query = "INSERT INTO messages (content, userID, groupID, timestamp, ServerStatus) VALUES (?, ?, ?, ?, ?)";

        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setString(1, content);
            statement.setInt(2, userID);
            statement.setInt(3, groupID);
            statement.setTimestamp(4, timestamp);
            statement.setString(5, serverStatus);
            sqlConnection.printUpdate(statement);
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Return if the given message is already stored in the message database.
     * @param m message object to check if it exists.
     * @return true if the message exists, false otherwise or on error.
     */
    private boolean messageExists(Message m) {
        String query;
        String content = m.getContent();
        int userID = m.getSendingUser().getID();
        int groupID = m.getGroup().getId();
        Timestamp timestamp = new Timestamp(m.getTimeStamp().getTime());
        String serverStatus = m.getControlHeader().toString();
        // EXISTS gives 1 when a row matches and 0 when none does, so the single returned value can
        // be compared with 1.
        query = "SELECT EXISTS(SELECT 1 FROM messages WHERE " +
                "content = ? AND " +
                "userID = ? AND " +
                "groupID = ? AND " +
                "timestamp = ? AND " +
                "ServerStatus = ? ) LIMIT 1";

        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setString(1, content);
            statement.setInt(2, userID);
            statement.setInt(3, groupID);
            statement.setTimestamp(4, timestamp);
            statement.setString(5, serverStatus);
            sqlConnection.printSelect(statement);
            ResultSet existSet = statement.executeQuery();
            existSet.next();
            return existSet.getInt(1) == 1;
        } catch (SQLException e) {
            System.err.println("Error while checking for already existing entries in the message database.");
            return false;
        }
    }
}
