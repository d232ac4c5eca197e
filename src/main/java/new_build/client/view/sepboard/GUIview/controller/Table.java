/*
 * Row model for a team table: the team name is held in a string property and the two other strings
 * become button labels.
 */
package new_build.client.view.sepboard.GUIview.controller;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Button;

public class Table {
    private final SimpleStringProperty teamname;
    private final Button chat;
    private final Button task;
    public Table(String teamname, String chat, String task) {
        this.teamname = new SimpleStringProperty(teamname);
        this.chat = new Button(chat);
        this.task = new Button(task);
    }
    /**
     * getChatButton and getChat, like getTaskButton and getTask, return the same button instance.
     */
    public Button getChatButton(){return this.chat;}
    public Button getTaskButton(){return this.task;}
    public String getTeamname() {
        return this.teamname.get();
    }
    public Button getChat() {
        return this.chat;
    }
    public Button getTask() {
        return this.task;
    }
}
