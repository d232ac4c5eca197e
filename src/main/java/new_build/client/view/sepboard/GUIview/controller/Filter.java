/*
 * A single test that decides whether a MessagePane appears in the filtered chat list.
 */
package new_build.client.view.sepboard.GUIview.controller;

public interface Filter {
    boolean passesFilter(MessagePane messageBox);
}
