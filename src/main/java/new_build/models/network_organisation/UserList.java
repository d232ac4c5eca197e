/*
 * Sends a list of users, each paired with their permission role, as one Sendable payload. The list
 * is stored as passed and returned as is.
 */
package new_build.models.network_organisation;

import java.io.Serializable;
import java.util.List;

import new_build.models.common.data.Sendable;
import new_build.server.constants.PermissionRole;

public class UserList implements Sendable, Serializable {

    private static final long serialVersionUID = 2007934987660949184L;

    public List<Pair<User, PermissionRole>> getUsersWithRole() {
        return usersWithRole;
    }

    private List<Pair<User, PermissionRole>> usersWithRole;

    public UserList(List<Pair<User, PermissionRole>> usersWithRole) {
        this.usersWithRole = usersWithRole;
    }

    @Override
    public Class getType() {
        return UserList.class;
    }
}
