/*
 * Task workflow stages; toString returns the constant name, such as CREATED.
 */
package new_build.models.taskboard;

public enum State {
    CREATED, PLANNED, IN_PROGRESS, IN_CHECK, FINISHED;

    @Override
    public String toString() {
        return this.name();
    }
}
