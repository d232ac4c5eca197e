/*
 * Extends User with a password for the login step. removePassword builds a plain User from the
 * same id, names and profile picture, leaving the password out.
 */
package new_build.models.network_organisation;

import java.io.Serializable;

public class UserLogin extends User implements Serializable {

    private static final long serialVersionUID = 71558279125734178L;

    public User removePassword() {
        // The result is a new User object, so later changes to it do not reach this login.
        return new User(getID(), getUserName(), getFirstName(), getLastName(), getProfilePic());
    }

    public String getPassword() {
        return password;
    }

    private String password;


    public UserLogin(int userId, String username, String firstname, String lastname, String pw, byte[] profile) {
        super(userId, username, firstname, lastname, profile);
        this.password = pw;


    }

    @Override
    public Class getType() {
        return UserLogin.class;
    }

    @Override
    public boolean equals(Object obj) {
        // Against a plain User only User's equality rules apply. Between two logins, the passwords
        // must match as well.
        if (!(obj instanceof UserLogin)) {
            return super.equals(obj);

        }
        UserLogin login = (UserLogin) obj;
        return super.equals(obj) && login.getPassword().equals(getPassword());
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
