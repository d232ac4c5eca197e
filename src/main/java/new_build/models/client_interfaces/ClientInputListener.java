/*
 * Marker type for client input listeners, which run as Runnable tasks.
 */
package new_build.models.client_interfaces;

public interface ClientInputListener extends Runnable {


}
