/*
 * Wraps one Message as a node of the chat. The constructor moves the filled template's nodes into
 * this pane. The query methods answer from the message's sender, time stamp and extension, for
 * filtering by date or user and for choosing how an attachment shows.
 */
package new_build.client.view.sepboard.GUIview.controller;

import java.util.Date;

import javafx.scene.layout.FlowPane;

import new_build.models.common.data.SepFile;
import new_build.models.common.messages.Message;
import new_build.models.network_organisation.User;
import new_build.server.control.ServerController;

/**
 * The chat's pane for one message, a sender's or the system's. It takes over the children of the
 * filled message template.
 *
 * @see MessagePane
 */
public class ChatBox extends MessagePane {

	private final Message message;

	public ChatBox(FlowPane template, Message m) {
		this.message = m;
		// A JavaFX node has one parent, so adding the nodes here takes them out of the template,
		// which is left empty.
		getChildren().addAll(template.getChildren());
	}

	public boolean isPoll() {
		return false;
	}

	public boolean isClosedPoll() {
		return false;
	}

	public boolean isSystemMessage() {
		return ServerController.SYSTEM.equals(message.getSendingUser());
	}

	public Date getDate() {
		return message.getTimeStamp();
	}

	public boolean hasAttachement() {
		// A SepFile is a plain attachment when it is not flagged as an image and a picture when it
		// is; a null or other extension is neither.
		return message.getExtension() instanceof SepFile && !((SepFile) message.getExtension()).isImage();
	}

	public boolean hasPictureAttachement() {
		return message.getExtension() instanceof SepFile && ((SepFile) message.getExtension()).isImage();
	}

	public User getUser() {
		return message.getSendingUser();
	}

	public boolean isInDate(Date from, Date to) {
		// Both ends are inclusive: a message stamped exactly at from or at to is in range.
		return !getDate().before(from) && !getDate().after(to);
	}

	public boolean writtenByUser(String filteredUserName) {
		// A message with no sender never matches any name.
		return getUser() != null && getUser().getUserName().equals(filteredUserName);
	}
}
