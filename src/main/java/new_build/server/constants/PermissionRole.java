package new_build.server.constants;

/**
 * Roles of a user in a group. The value is the code stored in the database; each higher role
 * holds the rights of the ones below it.
 */
public enum PermissionRole {
    NONE(0),
    USER(1),
    TEAMLEADER(3),
    ADMIN(7),
    OWNER(15);

    private static final int USER_RIGHTS = 1;
    private static final int TEAMLEADER_RIGHTS = 2;
    private static final int ADMIN_RIGHTS = 4;

    private int value;

    PermissionRole(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean hasUserRights() {
        return (value & USER_RIGHTS) != 0;
    }

    public boolean hasTeamleaderRights() {
        return (value & TEAMLEADER_RIGHTS) != 0;
    }

    public boolean hasAdminRights() {
        return (value & ADMIN_RIGHTS) != 0;
    }
}
