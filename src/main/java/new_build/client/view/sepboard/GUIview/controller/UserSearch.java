/*
 * Lists each member of the working group as a name label and, when the select button is pressed,
 * installs a filter on the assigned ChatController that keeps messages written by the selected
 * user, then applies it. initialize wires the button and fills the list from the role map of the
 * working group's entry in the team map, so that entry must exist when the view loads.
 */
package new_build.client.view.sepboard.GUIview.controller;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

import new_build.client.controller.ClientController;
import new_build.models.network_organisation.User;

public class UserSearch {
    @FXML
    ListView userListView;
    @FXML
    Button selectButton;
    private ChatController assignedController;


    public UserSearch(ChatController assignedController){
        this.assignedController = assignedController;
    }

    public String getUserName() {
        // The cast holds because initialize fills the list only with Labels; with nothing selected
        // the item is null and getText throws.
        String username = ((Label)userListView.getSelectionModel().getSelectedItem()).getText();
        System.out.println("filtering for "+username);
        return username;
    }

    public void selectButtonClicked(){
        // The name is read from the current selection at every passesFilter call, and it is logged
        // each time. While no user is selected, every message passes.
        assignedController.setFilter(new Filter() {
            @Override
            public boolean passesFilter(MessagePane messageBox) {
                return userListView.getSelectionModel().getSelectedItem() == null
                        || messageBox.writtenByUser(getUserName());
            }
        });
        assignedController.applyFilter();
    }

    public void initialize(){
        selectButton.setOnAction(event ->  selectButtonClicked());
        ObservableList<Label> userList = FXCollections.observableArrayList();
        for (User u : ClientController.controller.getKnownTeamMap().
                get(ClientController.controller.getWorkingGroup()).getRoleMap().keySet()) {
            userList.add(new Label(u.getUserName()));
        }
        userListView.setItems(userList);
    }



}
