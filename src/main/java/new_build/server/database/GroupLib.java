package new_build.server.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;

import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.User;
import new_build.server.constants.PermissionRole;

/**
 * Reads and writes groups and their user memberships through its own SQLConnection. connect() must
 * run before any query, because the connection field is only set there.
 */
public class GroupLib {
    private SQLConnection sqlConnection;
    private Connection connection;
    private UserLib userLib;

    public GroupLib(UserLib userLib){
        this.sqlConnection = new SQLConnection();
        this.userLib = userLib;
    }

    public void connect() {
        System.out.println("Trying to connect to GroupDatabase");
        connection = sqlConnection.getConnection();
        System.out.println("Successfully connected to GroupDatabase");
    }

    public void close() {
        sqlConnection.close();
        System.out.println("Successfully disconnected from GroupDatabase");
    }

    /**
     * Searches all Groups of one User.
     * @param userID ID of the User you want the Groups of.
     * @return LinkedList<Group> of groups of the User or null, if reading the result failed.
     */
    public LinkedList<Group> getGroupsByUserID(int userID){
        // If the query throws, groups stays null. With assertions off, next() then throws a
        // NullPointerException that the catch below turns into a null return. With assertions on,
        // the AssertionError is not an Exception and escapes this method.
        ResultSet groups = null;
        String query = "SELECT g.groupID, g.groupname FROM groups g INNER JOIN UserInGroup uig ON uig.groupID = g.groupID INNER JOIN user u ON uig.userID = u.userID WHERE u.userID = ?";
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setInt(1, userID);
            sqlConnection.printSelect(statement);
            groups = statement.executeQuery();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        LinkedList<Group> groupList = new LinkedList<>();
        try {
            assert groups != null;
            while(groups.next())
                groupList.add(new Group(groups.getInt("groupID"),
                        groups.getString("groupname")));
            return groupList;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches for the permission roles of the Users in a Group.
     * @param g Group you want the roles of.
     * @return HashMap<User, PermissionRole> of the User mapped to their Permissionrole.
     */
    public HashMap<User,PermissionRole> getRolesInGroup(Group g){
        // A group with no member rows, or a failed query, gives an empty map.
        HashMap<User,PermissionRole> userMap = new HashMap<>();
        ResultSet userSet = null;
        String query = "SELECT u.userID, uig.permissionRole FROM user u INNER JOIN UserInGroup uig ON u.userID = uig.userID WHERE uig.groupID = ?";
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setInt(1, g.getId());
            sqlConnection.printSelect(statement);
            userSet = statement.executeQuery();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try{
            assert userSet != null;
            while(userSet.next()){
                User u = userLib.getUserByID(userSet.getInt("userID"));
                PermissionRole pr = null;
                // Role codes map as 0 to NONE, 1 to USER, 3 to TEAMLEADER and 7 to ADMIN. Any
                // other stored code leaves the role null.
                switch (userSet.getInt("permissionRole")) {
                    case 0:
                        pr = PermissionRole.NONE;
                        break;
                    case 1:
                        pr = PermissionRole.USER;
                        break;
                    case 3:
                        pr = PermissionRole.TEAMLEADER;
                        break;
                    case 7:
                        pr = PermissionRole.ADMIN;
                        break;
                }
                // If the same user comes back twice, the first role read is kept.
                userMap.putIfAbsent(u,pr);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return userMap;    //Returns a map of User-Roles, if none are found, an empty map is returned.
    }

    /**
     * Searches all Groups in the Database.
     * @return Array of Groups stored in the Database.
     */
    public Group[] getAllGroups(){
        ResultSet groupSet = null;
        // The groups are counted first so the array can be sized. If the count fails, groupAmount
        // stays 0 and an empty array is returned.
        int groupAmount = 0;
        String query = "SELECT COUNT(*) FROM groups";
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            sqlConnection.printSelect(statement);
            ResultSet amount = statement.executeQuery();
            amount.next();
            groupAmount = amount.getInt(1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Group[] groups = new Group[groupAmount];
        try {
            query = "SELECT groupID, groupname FROM groups";
            PreparedStatement statement = connection.prepareStatement(query);
            sqlConnection.printSelect(statement);
            groupSet = statement.executeQuery();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The loop runs by the count, not by the rows. A slot whose row cannot be read stays null.
        for (int i = 0; i < groups.length; i++) {
            try {
                assert groupSet != null;
                groupSet.next();
                groups[i] = new Group(groupSet.getInt(1), groupSet.getString(2));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return groups;    //Returns an array with one distinct group for each group in the Database.
    }

    /**
     * Inserts a Group into the Database, unless it already exists or is the default group.
     * @param g Group to insert into the Database.
     */
    public void insertGroupChanges(Group g) {
        ResultSet existSet = null;
        String query = "SELECT EXISTS(SELECT 1 FROM groups WHERE groupname = ?)";
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setString(1, g.getName());
            sqlConnection.printSelect(statement);
            existSet = statement.executeQuery();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            assert existSet != null;
            existSet.next();
            // Groups are matched by name only. The name "default" is never inserted, and g's own
            // id is not written.
            boolean nameIsDefault = g.getName().equals("default");
            boolean exists = existSet.getInt(1) == 1;
            if(!exists && !nameIsDefault){
                query = "INSERT INTO groups (groupname) VALUES (?)";

                PreparedStatement statement = connection.prepareStatement(query);
                statement.setString(1, g.getName());
                sqlConnection.printUpdate(statement);
                statement.executeUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the UserInGroup table and stores the user's permission.
     * If the user is not yet in the group, a new entry is inserted,
     * otherwise the existing permission is updated.
     * @param g the group to update the user's status.
     * @param u the user whose permission needs an update.
     * @param pr the permission of the user.
     */
    public void insertRoleChanges(Group g, User u, PermissionRole pr) {
        // The first check looks for an exact row with the same user, group and role. If one
        // exists, nothing is written.
        ResultSet existSet = null;
        try {
            String query = "SELECT EXISTS(SELECT 1 FROM UserInGroup WHERE userID=? AND groupID=? AND permissionRole=?)";
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setInt(1, u.getID());
            statement.setInt(2, g.getId());
            statement.setInt(3, pr.getValue());
            sqlConnection.printSelect(statement);
            existSet = statement.executeQuery();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            assert existSet != null;
            existSet.next();
            String query;
            query = "SELECT EXISTS(SELECT 1 FROM UserInGroup WHERE userID = ? AND groupID = ?)";
            // The user already has some row here, so the membership is changed in place and not
            // duplicated.
            if(existSet.getInt(1) != 1){

                PreparedStatement statement = connection.prepareStatement(query);
                statement.setInt(1, u.getID());
                statement.setInt(2, g.getId());
                sqlConnection.printSelect(statement);
                existSet = statement.executeQuery();
                existSet.next();
                if(existSet.getInt(1) != 1){
                    query = "INSERT INTO UserInGroup (userID, groupID, permissionRole) VALUES (?, ?, ?)";
                    statement = connection.prepareStatement(query);
                    statement.setInt(1, u.getID());
                    statement.setInt(2, g.getId());
                    statement.setInt(3, pr.getValue());
                    sqlConnection.printUpdate(statement);
                    statement.executeUpdate();
                }else{
                    connection.createStatement().executeUpdate(MessageFormat.format("UPDATE UserInGroup " +
                            "SET permissionRole = \'\'{0}\'\' WHERE userID=\'\'{1}\'\' AND groupID = \'\'{2}\'\'", pr.getValue(), String.valueOf(u.getID()), String.valueOf(g.getId())));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
