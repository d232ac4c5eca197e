/*
 * Operations a client user interface offers: setup and shutdown, showing and reacting to messages,
 * loading per-group message history, adding groups and messages, and refreshing profile data.
 */
package new_build.models.client_interfaces;

import java.util.HashMap;
import java.util.LinkedList;

import new_build.models.common.messages.Message;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.User;

public interface ClientView {
	
	public void init();

	public void displayMessage(Message m);
	public void reactToMessage(Message m);
	public void close();
	public void loadMessages(HashMap<Group, LinkedList<Message>> messageMap);
	public void addGroup(Group g);
	public void addMessage(Group usedGroup, Message message);
	public void updateProfileInfo(User user);

}
