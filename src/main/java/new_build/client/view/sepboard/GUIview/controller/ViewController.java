/*
 * Contract for JavaFX screen controllers that receive server messages and can switch to another
 * scene by name.
 */
package new_build.client.view.sepboard.GUIview.controller;

import javafx.fxml.Initializable;

import new_build.models.common.messages.Message;

public interface ViewController extends Initializable{
	public void reactToNewMessage(Message m);

	public void changeScene(String changeToScene);

}
