package new_build.server.database;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Map;

import new_build.models.common.polls.Poll;
import new_build.models.common.polls.Vote;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.User;

/**
 * Stores polls and their per-user votes through its own SQLConnection. connect() must be called
 * before use.
 */
public class PollLib {
    private SQLConnection sqlConnection;
    private Connection connection;
    private UserLib userLib;

    public PollLib(UserLib userLib) {
        sqlConnection = new SQLConnection();
        this.userLib = userLib;
    }

    public void connect() {
        System.out.println("Trying to connect to PollDatabase");
        connection = sqlConnection.getConnection();
        System.out.println("Successfully connected to PollDatabase");
    }

    public void close() {
        sqlConnection.close();
        System.out.println("Successfully disconnected from PollDatabase");
    }

    /**
     * Stores the updated DB-data of a poll into the Database.
     *
     * @param g the group of the poll.
     * @param p the updated Poll.
     */
    public void insertPollChanges(Group g, Poll p) {
        // A poll matches by its id. A poll without a row is added by addPoll, which is not passed
        // p's pollID.
        ResultSet pollExistSet;
        String query;
        try {
            query = "SELECT EXISTS(SELECT 1 FROM pollData WHERE " +
                    "pollID = ?)";

            PreparedStatement statement = connection.prepareStatement(query);
            statement.setInt(1, p.getPollID());
            sqlConnection.printSelect(statement);
            pollExistSet = statement.executeQuery();
            pollExistSet.next();
            if (pollExistSet.getInt(1) != 1)
                addPoll(g.getId(), p.getPollText(), p.getExpiringDate());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        ResultSet voteExistSet;
        // A vote row is added for each entry whose user has no row yet, and an existing row takes
        // the entry's value. One failing entry skips all remaining entries, because the try wraps
        // the loops.
        query = "SELECT EXISTS(SELECT 1 FROM votes WHERE pollID = ? AND userID = ?)";
        try {
            for (Map.Entry<User, Boolean> entry : p.getVoteMap().entrySet()) {

                PreparedStatement statement = connection.prepareStatement(query);
                statement.setInt(1, p.getPollID());
                statement.setInt(2, entry.getKey().getID());
                sqlConnection.printSelect(statement);
                voteExistSet = statement.executeQuery();
                voteExistSet.next();
                if (voteExistSet.getInt(1) != 1)
                    addVote(p.getPollID(), entry.getKey().getID(), entry.getValue());
            }
            for (Map.Entry<User, Boolean> entry : p.getVoteMap().entrySet()) {

                PreparedStatement statement = connection.prepareStatement(query);
                statement.setInt(1, p.getPollID());
                statement.setInt(2, entry.getKey().getID());
                sqlConnection.printSelect(statement);
                voteExistSet = statement.executeQuery();
                voteExistSet.next();
                if (voteExistSet.getInt(1) == 1)
                    updateVote(p.getPollID(), entry.getKey().getID(), entry.getValue());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert a new Poll into the Database.
     *
     * @param groupID         ID of the Group of the Poll.
     * @param pollDescription the description of the Poll.
     * @param pollExpires     the time the Poll expires.
     */
    public void addPoll(int groupID, String pollDescription, Date pollExpires) {
        String query;
        query = "INSERT INTO pollData (groupID, pollDescription, pollExpires) VALUES (?, ?, ?)";
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setInt(1, groupID);
            statement.setString(2, pollDescription);
            statement.setDate(3, pollExpires);
            sqlConnection.printUpdate(statement);
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the vote of a User on a Poll.
     *
     * @param pollID ID of the Poll.
     * @param userID ID of the User whose vote is being updated.
     * @param vote   Boolean that replicates the view of the User.
     */
    private void updateVote(int pollID, int userID, Boolean vote) {
        // Sets the value on every row for this poll and user.
        String query;
        query = "UPDATE votes SET vote = ? WHERE pollID = ? AND userID = ?";
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setBoolean(1, vote);
            statement.setInt(2, pollID);
            statement.setInt(3, userID);
            sqlConnection.printUpdate(statement);
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a vote on a poll by a user.
     *
     * @param pollID ID of the Poll.
     * @param userID ID of the user who votes.
     * @param vote   Boolean that replicates the view of the User.
     */
    public void addVote(int pollID, int userID, boolean vote) {
        String query;
        query = "INSERT INTO votes (pollID, userID, vote) VALUES (?, ?, ?)";
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setInt(1, pollID);
            statement.setInt(2, userID);
            statement.setBoolean(3, vote);
            sqlConnection.printUpdate(statement);
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Return a list of all polls of a group.
     *
     * @param g the group of the polls.
     * @return Poll List of the polls.
     */
    public LinkedList<Poll> getPollsOfGroup(Group g) {
        // Runs one extra vote query per poll, and getVotesOfPoll looks up each voter separately.
        // An SQL error returns the polls read so far.
        LinkedList<Poll> pollList = new LinkedList<>();
        String query;
        query = "SELECT pollID, pollDescription, pollExpires FROM pollData WHERE groupid = ?";

        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setInt(1, g.getId());
            ResultSet pollSet = statement.executeQuery();
            while (pollSet.next()) {
                int pollID = pollSet.getInt("pollID");
                String pollDescription = pollSet.getString("pollDescription");
                Date pollExpires = pollSet.getDate("pollExpires");
                Poll poll = new Poll(pollID, pollDescription, pollExpires);
                LinkedList<Vote> voteList = getVotesOfPoll(pollID);
                for (Vote v : voteList) {
                    poll.addVote(v.getUserVoted(), v.getValue());
                }
                pollList.add(poll);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return pollList;
    }

    /**
     * Search for all votes that are related to the given poll.
     *
     * @param pollID the id of the poll.
     * @return List of the votes of the poll.
     */
    private LinkedList<Vote> getVotesOfPoll(int pollID) {
        // On an SQL error, the votes read so far are returned, which may be an empty list.
        LinkedList<Vote> voteLinkedList = new LinkedList<>();
        String query;
        try {
            query = "SELECT userID, vote FROM votes WHERE pollID = ?";
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setInt(1, pollID);
            sqlConnection.printSelect(statement);
            ResultSet voteSet = statement.executeQuery();

            while (voteSet.next()) {
                User voter = userLib.getUserByID(voteSet.getInt("userID"));
                boolean vote = voteSet.getBoolean("vote");
                voteLinkedList.add(new Vote(pollID, voter, vote));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return voteLinkedList;
    }
}
