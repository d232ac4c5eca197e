/*
 * Looks up the nodes of a poll template that PollBox writes into. The constructor only keeps the
 * scene, so each getter returns null until fillData has run.
 */
package new_build.client.view.sepboard.GUIview.controller;

import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.text.Text;

class PollBoxFieldData {

	private Scene templateScene;

	private Label expireDate;
	private Label voteField;
	private Text pollText;



	public PollBoxFieldData(Scene templateScene) {
		this.templateScene = templateScene;
	}


	public Label getExpireDate() {
		return expireDate;
	}

	public Label getVoteField() {
		return voteField;
	}
	public Text getPollText() {
		return pollText;
	}



	/**
	 * A missing fx:id leaves its field null. A node of another type makes the cast throw.
	 * Returning this allows chaining after the constructor.
	 */
	public PollBoxFieldData fillData(){
		expireDate = (Label) templateScene.lookup("#expireDate");
		voteField = (Label) templateScene.lookup("#voteField");
		pollText = (Text) templateScene.lookup("#pollText");
		return this;
	}
}
