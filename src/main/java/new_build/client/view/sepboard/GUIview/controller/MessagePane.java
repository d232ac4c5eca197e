package new_build.client.view.sepboard.GUIview.controller;

import java.util.Date;

import javafx.scene.layout.FlowPane;

import new_build.models.network_organisation.User;

/**
 * This class is the Interface of the Message of MessagePanes. Subclasses like PollBox inherit from this class
 *
 * @see PollBox
 * */
public abstract class MessagePane extends FlowPane{
	/**
	 * check if the Messagepane is a poll
	 * @return true if this Message is a poll
	 */
	public abstract boolean isPoll();
	/**
	 * check if the Messagepane is a closed poll
	 * @return true if this Message is a closed poll
	 */
	public abstract boolean isClosedPoll();
	/**
	 * check if a Message is a system message
	 * @return true if this Message is a system message
	 */
	public abstract boolean isSystemMessage();

	/**
	 * get the date of this message
	 * @return The date of this  Message
	 */
	public abstract Date getDate();

	/**
	 * Check if this message contains a Attachement.
	 * @return true if the Attachement is contained in this message and false other wise
	 */
	public abstract boolean hasAttachement();
	
	/**
	 * Check if this message contains a Picture.
	 * @return true if the Picture is contained in this message and false other wise
	 */
	public abstract boolean hasPictureAttachement();
	
	/**
	 * Check and get the author (user) of this message
	 * @return a user which written the message or NULL if there is none
	 */
	public abstract User getUser();
	
	/**
	 * Gets if this Messagepane is in given date range
	 * @param from lower bound
	 * @param to upper bound
	 * @return true if this Messagepane is in this date range
	 */
	public abstract boolean isInDate(Date from, Date to);

	/**
	 * Checks if this Messagepane is written by given username/user
	 * @param filteredUserName
	 * @return
	 */
	public abstract boolean writtenByUser(String filteredUserName);
}
