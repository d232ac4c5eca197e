/*
 * Anything carried in a message reports its own class through getType.
 */
package new_build.models.common.data;

public interface Sendable {
	Class getType();
}
