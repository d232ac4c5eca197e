/*
 * Identifies a group by numeric id and name, and keeps a class-wide highest id so that new ids can
 * be handed out above every group built so far.
 */
package new_build.models.network_organisation;

import java.io.Serializable;

public class Group implements Serializable {


    public final static Group DEFAULT_GROUP = new Group(-1,"default");

    private static final long serialVersionUID = 12312L;
    /**
     * Raised by each constructor call with a larger id and by getNextId. With groups 3 and 7
     * built, getNextId returns 8.
     */
    private static int maxId;
    private int groupId;
    private String groupName;

    public Group(int groupId, String groupName) {
        if (groupId >= maxId) {
            maxId = groupId;
        }
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public static int getNextId() {
        return ++maxId;
    }


    public String getName() {
        return groupName;

    }

    public int getId() {
        return groupId;
    }

    @Override
    public int hashCode() {
        // Equal groups share an id, so hashing by id alone stays consistent with equals, which
        // also compares names.
        return groupId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Group)) {
            return false;
        }
        Group g = (Group) obj;
        return g.getName().equals(getName()) && g.getId() == getId();
    }
}
