/*
 * Label that shows a user's first name, last name, then " -> " and the role's string form, and
 * keeps the user so code holding the label can get it back.
 */
package new_build.client.view.sepboard.GUIview.controller;

import javafx.scene.control.Label;

import new_build.models.network_organisation.User;
import new_build.server.constants.PermissionRole;

public class UserLabel extends Label {
    private final User displayedUser;
    public UserLabel(User displayedUser, PermissionRole permissionRole) {
        super(displayedUser.getFirstName() +" "+displayedUser.getLastName()+" -> "+permissionRole);
        this.displayedUser =displayedUser;
    }

    public User getDisplayedUser() {
        return displayedUser;
    }
}
