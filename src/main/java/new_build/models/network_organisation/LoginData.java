/*
 * Carries what a client receives after logging in: the user's own login record and each group's
 * GroupInformation. Lookups by Group depend on Group's equals and hashCode, which use its id and
 * name.
 */
package new_build.models.network_organisation;

import java.io.Serializable;
import java.util.HashMap;

import new_build.models.common.data.Sendable;

public class LoginData implements Serializable, Sendable {
    private static final long serialVersionUID = 2098781514370169741L;

    public HashMap<Group, GroupInformation> getGroupInformationMap() {
        return groupInformationMap;
    }

    public UserLogin getLoggedInUser() {
        return loggedInUser;
    }

    private HashMap<Group, GroupInformation> groupInformationMap;
    private UserLogin loggedInUser;

    public LoginData(HashMap<Group, GroupInformation> groupInformationMap, UserLogin loggedInUser) {
        this.groupInformationMap = groupInformationMap;
        this.loggedInUser = loggedInUser;
    }

    @Override
    public Class getType() {
        return LoginData.class;
    }
}
