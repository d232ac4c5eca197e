/*
 * Holds a user's id, names and picture, and keeps a class-wide highest id from which fresh ids are
 * handed out. Equality and hash code rest on the user name alone, so two objects with the same
 * name act as one map key even when their other fields differ. No setter touches userName, which
 * keeps the hash code stable while a user sits in a map.
 */
package new_build.models.network_organisation;

import java.io.Serializable;

import new_build.models.common.data.Sendable;

/**
 * A user of the system. Users are told apart by their user name alone, since names, password and
 * picture change at run time while users serve as map keys.
 */
public class User implements Serializable, Sendable {

    private static final long serialVersionUID = 5061473372937513522L;
    /**
     * As a static field it spans all User objects in this JVM and is not serialized with them.
     */
    private static int maxId;
    private int userId;
    private String userName;
    private String firstName;
    private String lastName;
    private byte[] profilePic;

    public User(int userId, String userName, String firstName, String lastName, byte[] profilePic) {
        // Each construction raises maxId to the largest id seen: building users 4 and then 2
        // leaves it at 4, so getNextId returns 5.
        if (userId >= maxId) {
            maxId = userId;
        }
        this.userId = userId;
        this.userName = userName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.profilePic = profilePic;
    }

    public static int getNextId() {
        // Pre-increment stores the returned id as the new maximum, so two calls give 5 and then 6.
        return ++maxId;
    }

    public int getID() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public byte[] getProfilePic() {
        return profilePic;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setProfilePic(byte[] profilePic) {
        this.profilePic = profilePic;
    }

    @Override
    public Class getType() {
        return User.class;
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, matching equals, where a null name equals only another User
        // with a null name.
        return userName == null ? 0 : userName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof User)) {
            return false;
        }
        User u = (User) obj;
        return userName == null ? u.getUserName() == null : userName.equals(u.getUserName());
    }
}
