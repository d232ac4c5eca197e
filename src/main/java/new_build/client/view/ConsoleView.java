/*
 * Serves as the client's console front end. Building the view starts the listener on a background
 * thread. Every message the controller passes in is printed to standard out as status, sender and
 * content, and close hands shutdown to the controller. The group, message-list and profile
 * callbacks do nothing here.
 */
package new_build.client.view;

import java.util.HashMap;
import java.util.LinkedList;

import new_build.client.controller.ClientController;
import new_build.client.listener.ConsoleListener;
import new_build.models.client_interfaces.ClientView;
import new_build.models.common.messages.Message;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.User;

/**
 * The console's view: typed commands are read by the ConsoleListener on a thread of its own, and
 * the server's replies are printed.
 */
public class ConsoleView implements ClientView {

    private ConsoleListener listener;
    private ClientController controller;

    public ConsoleView(ConsoleListener listener, ClientController controller) {
        this.listener = listener;
        this.controller = controller;
        // init runs inside the constructor, so both fields must already be set before the listener
        // thread starts.
        init();
    }

    @Override
    public void init() {
        Thread listenerThread = new Thread(listener);
        // A daemon thread does not keep the JVM running once all non-daemon threads have ended.
        listenerThread.setDaemon(true);
        listenerThread.start();
    }

    @Override
    public void displayMessage(Message m) {
        // A message without a sending user prints with no prefix, as "[H] text"; otherwise it
        // prints as "[H] alice: text".
        String sender = m.getSendingUser() == null ? "" : m.getSendingUser().getUserName() + ": ";
        System.out.println("[" + m.getControlHeader() + "] " + sender + m.getContent());
    }

    @Override
    public void reactToMessage(Message m) {
        displayMessage(m);
    }

    @Override
    public void close() {
        controller.shutDown(0);
    }

    @Override
    public void loadMessages(HashMap<Group, LinkedList<Message>> messageMap) {
    }

    @Override
    public void addGroup(Group g) {
    }

    @Override
    public void addMessage(Group usedGroup, Message message) {
    }

    @Override
    public void updateProfileInfo(User user) {
    }
}
