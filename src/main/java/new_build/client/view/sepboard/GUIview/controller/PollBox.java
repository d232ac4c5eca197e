package new_build.client.view.sepboard.GUIview.controller;

import java.time.LocalDate;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

import new_build.models.common.polls.Poll;
import new_build.models.network_organisation.User;

/**
 * This class shows the information of a Poll: the poll text, the expiring date and the votes.</br>
 * It offers buttons to vote for or against the poll.</br>
 * This class is a subclass of {@link MessagePane}.
 *
 * for more details please click {@link MessagePane}.
 *
 * @see MessagePane
 */
public class PollBox extends MessagePane{

	private Poll assignedPoll;
	private final PollBoxFieldData fieldData;
	
	
	/**
	 * Updates the poll Attributes like votes and text.
	 * The assignedPoll Object will be read, the UI will updated with the data of the object.
	 */
	public void update() {
		// Call this after the poll's votes or text change; it re-reads the poll and does nothing
		// else.
		updatePollText();
	}

	public Poll getAssignedPoll() {
		return this.assignedPoll;
	}
	
	/**
	 * The layout is wrapped in a Scene so that lookup by id works. The template must contain
	 * VoteForButton, voteAgainstButton, expireDate, voteField and pollText; a missing id yields
	 * null.
	 */
	public PollBox(FlowPane layout, Poll assignedPoll, ChatController controller) {

		this.assignedPoll = assignedPoll;
		Scene templateScene = new Scene(layout);

		Button voteForButton = (Button) templateScene.lookup("#VoteForButton");
		Button voteAgainstButton = (Button) templateScene.lookup("#voteAgainstButton");
		fieldData = new PollBoxFieldData(templateScene).fillData();
		
		// set up button handlers
		voteForButton.setOnAction(event -> {
			// The handler uses the poll passed to the constructor, not the field.
			controller.addVote(assignedPoll.getPollID(), true);
		});
		voteAgainstButton.setOnAction(event -> {
			controller.addVote(assignedPoll.getPollID(), false);
		});
		// setup data
		updatePollText();
		// A node has only one parent, so adding the children here removes them from layout.
		getChildren().addAll(layout.getChildren());


	}
	/**
	 * Writes the assignedPoll with its Data to the PollBox.
	 */
	private void updatePollText() {
		System.out.println("updateing poll data");
		fieldData.getExpireDate().setText(assignedPoll.getExpiringDate().toString());
		// The counts are shown as for:against(abstentions), e.g. 3 for, 1 against and 2
		// abstentions give "3:1(2)".
		fieldData.getVoteField().setText(assignedPoll.getVotesFor().size() + ":" + assignedPoll.getVotesAgainst().size() + "(" + assignedPoll.getVotesAbstensions().size() +")");
		fieldData.getPollText().setText(assignedPoll.getPollText());
		System.out.println(fieldData.getExpireDate().getText() + " " + fieldData.getVoteField().getText() + " " + fieldData.getPollText().getText());
	}

    /**
     * @return return true if this Message is a poll that is not closed
     */
	public boolean isPoll(){
		// A poll counts as a poll exactly while it is not closed.
		if(isClosedPoll()){
			return false;
		}
		return true;
	}
	/**
	 * Returns if the expiring date of this poll is before today.
	 * @return true if this poll has expired else false.
	 */
	public boolean isClosedPoll(){
		// The comparison is against today at midnight. A poll expiring today is still open, and
		// one expiring before today is closed.
		if(this.assignedPoll.getExpiringDate().before(java.sql.Date.valueOf(LocalDate.now()))){
			return true;
		}
		return false;
	}
	/**
	 * @return false (because it is not a system message)
	 */
	public boolean isSystemMessage(){
			return false;

	}
	/**
	 * get the date of this message
	 * @return The date of this  Poll, the day it expires
	 */
	 public java.util.Date getDate(){
		 return this.assignedPoll.getExpiringDate();
	 }
	/**
	 * a {@link PollBox} has no attachement.
	 * @return false
	 */
	public boolean hasAttachement() {
		return false;
	}
	
	public boolean hasPictureAttachement() {
		return false;
	}
	

	/**
	 * Always false, so a date range filter never matches a poll.
	 */
	public boolean isInDate(java.util.Date from, java.util.Date to) {
		return false;
	}

	/**
	 * check and return the user of the PollBox (who is written the PollBox)
	 * @return null. because there is no target for the PollBox
	 */
	public User getUser(){
		return null;
	}
	/**
	 * check if the user write the poll
	 * @return false.
	 */
	public boolean writtenByUser(String filteredUserName) {
		return false;
	}
}
