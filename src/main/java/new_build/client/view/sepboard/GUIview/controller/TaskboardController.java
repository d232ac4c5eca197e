package new_build.client.view.sepboard.GUIview.controller;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.InputEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

import new_build.client.controller.ClientController;
import new_build.models.common.data.Sendable;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.Message;
import new_build.models.common.messages.ServerStatus;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.GroupInformation;
import new_build.models.network_organisation.User;
import new_build.models.taskboard.EditTask;
import new_build.models.taskboard.State;
import new_build.models.taskboard.Task;

public class TaskboardController implements ViewController {

	@FXML private Button createTaskButton, backToUserHubButton, approveButton, novateTaskButton, changeTaskToButton, deliverTaskButton;
	@FXML private TextField headerField, newTaskField;
	@FXML private ChoiceBox<State> changeStateOfTask = new ChoiceBox<>();
	@FXML private ListView<AnchorPane> listUsers = new ListView<>();
	@FXML private ListView<FlowPane> tableTasksApproved = new ListView<>();

	@FXML private ListView<AnchorPane> listTasksCreated = new ListView<>();

	private Task markedTask;
	private User markedUser;
	private ArrayList<Task> tasksInCreatedList = new ArrayList<>();

	/**
	 * This methode will be executed if a new message received the controller
	 * @param m a message from the server with a TASK_ADDED or TASK_CHANGED Status
	 */
	@Override
	public void reactToNewMessage(Message m){
		// Handles only TASK_CHANGED and TASK_ADDED; any other status is just logged. The task's
		// group must already be in the known team map, or the lookup of its task list fails.
		System.out.println("TaskBoardController: Reacting to a new incoming message");
		Group g = m.getGroup();
		LinkedList<Task> list = ClientController.controller.getKnownTeamMap().get(g).getTasks();

		if(m.getControlHeader().equals(ServerStatus.TASK_CHANGED)){

			final Task changedTask = (Task) m.getExtension();
			System.out.println("Reacting to Task: " + changedTask.toString());
			//First: find the task which has changed
			for(Task e : list){

				if(e.getTaskID() == changedTask.getTaskID()){

					System.out.println("TaskboardController: Removing Task " + e.getTaskID());
					// The removal runs on the calling thread, but the re-add is deferred to the FX
					// thread. Until that runs, the group's list briefly lacks the task.
					list.remove(e);

					System.out.println("TaskboardController: Adding changed Task " + changedTask.getTaskID());
					Platform.runLater(() -> {
						list.add(changedTask);
						// The task's old box goes from both lists, also where no button removed it,
						// and this new box takes its place.
						removeTaskBox(listTasksCreated, changedTask);
						removeTaskBox(tableTasksApproved, changedTask);
						tableTasksApproved.getItems().add(createTaskBox(changedTask));
					});

					// Returning right after list.remove keeps the loop from going on over a list
					// it no longer matches.
					return;
				}
			}


		}else if(m.getControlHeader().equals(ServerStatus.TASK_ADDED)){


			final Task addedTask = (Task) m.getExtension();
			System.out.println(addedTask.toString());

			Platform.runLater(() -> {
				list.add(addedTask);
				// If a box for this task ID already exists, loadTaskBoxForListView adds nothing to
				// the created list. The task is still appended to the group's list.
				loadTaskBoxForListView(addedTask);
			});
		}else{
			System.out.println("TaskBoardController: ServerStatus not found");
		}


	}

	/**
	 * Initializes as soon as the fxml is loaded.
	 *
	 * @param location
	 * @param resources
	 */
	public void initialize(URL location, ResourceBundle resources){
		//give the controller a connection to the view controller
		ClientController.controller.registerViewController(this);

		// Users are filled only here, not in update(), so repeated updates don't duplicate user
		// boxes.
		fillListUsers();

		setUpStateChoiceBox();
		update();
	}

	@FXML
	public void initialize(){
		update();
	}


	/**
	 *  Creates a new task and sends it to the server
	 */
	@FXML
	public void createTaskButtonClicked()throws IOException {

		// Headers under 3 characters are ignored. For example, "ab" sends nothing and leaves both
		// fields as typed.
		if(headerField.getText().length() < 3 ){
			//There is no valid text in the header box nothing will be sent to the server.
			return;
		}

		Task task = new Task(headerField.getText(), newTaskField.getText(),
				ClientController.controller.getWorkingGroup());

		// The task is not shown locally here. It appears when the matching TASK_ADDED message
		// comes back.
		createAndSendMessage(task, Command.ADDTASK);

		headerField.setText(""); //remove text from input fields
		newTaskField.setText("");
	}


	/**
	 * Goes back to the user hub
	 */
	@FXML
	public void backToUserHubButtonClicked() throws IOException {
		changeScene("userhub");
	}

	/**
	 * Makes a Task known to team members
	 */
	public void approveButtonClicked() throws  IOException{
		// Uses markedTask, which is set by the last clicked task layout, not by the list
		// selection; its box is the one removed. If nothing was clicked, nothing is sent.
		if(markedTask == null) return;
		removeTaskBox(listTasksCreated, markedTask);
		listTasksCreated.refresh();

		// Only the new state is given; the user argument is null.
		EditTask edit = new EditTask(markedTask.getTaskID(), State.PLANNED, null);

		createAndSendMessage(edit, Command.CHANGETASK);
	}

	/**
	 * Sets the responsible member for a certain task.
	 */
	public void changeUserButtonClicked() throws IOException{
		// Uses markedUser and markedTask from the last clicks on a user box and a task box.
		if(markedTask == null) return;
		removeTaskBox(tableTasksApproved, markedTask);
		tableTasksApproved.refresh();

		// Only the user is given; the state argument is null.
		EditTask edit = new EditTask(markedTask.getTaskID(), null, markedUser);

		createAndSendMessage(edit, Command.CHANGETASK);
	}

	/**
	 * Set the status of a task.
	 */
	public void changeTaskToButtonClicked() throws IOException {

		if(markedTask == null) return;
		removeTaskBox(tableTasksApproved, markedTask);
		tableTasksApproved.refresh();

		// If no state is chosen in the box, state is null.
		State state = changeStateOfTask.getSelectionModel().getSelectedItem();

		EditTask edit = new EditTask(markedTask.getTaskID(), state, null);

		createAndSendMessage(edit, Command.CHANGETASK);
	}

	/**
	 * Claims a task for the user who performed this action
	 */
	public void novateTaskButtonClicked() throws IOException{
		if(markedTask == null) return;
		removeTaskBox(tableTasksApproved, markedTask);
		tableTasksApproved.refresh();

		System.out.println("Button Clicked: " + markedTask.toString());

		// The current sending user becomes the task's user.
		EditTask edit = new EditTask(markedTask.getTaskID(), null, ClientController.controller.getSendingUser());

		createAndSendMessage(edit, Command.CHANGETASK);

	}

	/**
	 * Changes the Scene to the given scene
	 * @param changeToScene Scene you want to change to
	 */
	@Override
	public void changeScene(String changeToScene) {
		try {
			Stage stage = (Stage) createTaskButton.getScene().getWindow();
			// changeToScene must match an FXML file in the layout folder. For example, "userhub"
			// loads layout/userhub.fxml. A load IOException is printed and the scene stays
			// unchanged.
			Parent root = FXMLLoader.load(getClass().getResource
			("/new_build/client/view/sepboard/GUIview/resources/layout/" + changeToScene + ".fxml"));
			stage.setScene(new Scene(root));
			stage.show();
		} catch (IOException e){
			e.printStackTrace();
		}
	}


	/**
	 * Creates a message and transfers it to the server
	 * @param extension Extension of a message
	 * @param command A command can be ADDTASK or CHANGETASK
	 */
	private void createAndSendMessage(Sendable extension, Command command){
		// Every task message goes to the current working group with the fixed text "taskboard
		// message". The payload travels only in the extension.
		Message msg = new Message(ClientController.controller.getWorkingGroup(),
				command, ClientController.controller.getSendingUser(),
				"taskboard message", extension);

		ClientController.controller.sendMessage(msg);
		System.out.println("TaskboardController: Message sent" + extension.toString());
	}

	/**
	 * Removes the box of the task, found by its id, from the list
	 * @param list list of task boxes, each holding its task as user data
	 * @param task Task whose box is removed
	 */
	private void removeTaskBox(ListView<? extends Node> list, Task task){
		list.getItems().removeIf(box -> ((Task) box.getUserData()).getTaskID() == task.getTaskID());
	}

	/**
	 * Adds a layout for the task to listTasksCreated, unless the task is already listed
	 * @param task Task you want to create a layout for
	 */
	private void loadTaskBoxForListView(Task task){
		if(!checkTask(task)){
			try{
				AnchorPane layout = createTaskLayoutForList(task);
				listTasksCreated.getItems().add(layout);
				// tasksInCreatedList mirrors the task IDs boxed in listTasksCreated. If the layout
				// fails to load, the ID is not recorded, so a later call can try again.
				tasksInCreatedList.add(task); //remember the task to prevent duplicates

			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prevents a duplication of tasks in the list.
	 * @param task Task to be checked
	 * @return Will return false if the task is not in the list yet.
	 */
	private boolean checkTask(Task task){
		// Tasks count as equal by ID only, not by content.
		for(Task e : tasksInCreatedList){
			if(task.getTaskID() == e.getTaskID()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates an individual layout for a task to be added to the content panel of the listview.
	 * @param task Task for the listview that lands in the content panel of the Listview as layout.
	 * @return Anchorpane = content panel of the Listview
	 * @throws IOException
	 */
	private AnchorPane createTaskLayoutForList(Task task) throws IOException{
		AnchorPane layout = FXMLLoader.load(getClass().getResource
				("/new_build/client/view/sepboard/GUIview/resources/layout/taskboard_layout_small.fxml"));

		// Lookup works directly on the loaded root here, so no Scene is needed.
		Label nameLabel = (Label) layout.lookup("#taskboardName");
		Label taskboardContent = (Label) layout.lookup("#taskboardContent");
		Label taskboardUser = (Label) layout.lookup("#taskboardUser");
		Label taskboardBeginningDate = (Label) layout.lookup("#taskboardBeginningDate");
		Label taskboardEndingDate = (Label) layout.lookup("#taskboardEndingDate");

		//Clicking the layout marks its task
		layout.setUserData(task);
		layout.setOnMouseClicked(new EventHandler<InputEvent>() {
			@Override
			public void handle(InputEvent event){
				markedTask = task;
			}
		});

		nameLabel.setText(task.getTitle());
		taskboardContent.setText(task.getContent());
		// This small layout always says "No user yet", whatever the task holds.
		taskboardUser.setText("No user yet");
		taskboardBeginningDate.setText(task.getDate().toString());
		if(task.getFinishingDate() != null){
			taskboardEndingDate.setText(task.getFinishingDate().toString());
		}else{
			taskboardEndingDate.setText("Not finished");
		}

		return  layout;
	}

	/**
	 * Creates the layout for a FlowPane (TaskBox)
	 * @param task Task which is assigned to the layout
	 * @return FlowPane layout of the task Box
	 */
	private FlowPane createTaskBox(Task task){

		try {
			FlowPane pane = FXMLLoader.load(getClass().getResource
					("/new_build/client/view/sepboard/GUIview/resources/layout/taskBox.fxml"));
			// The pane is placed in a Scene only so the labels can be looked up by ID.
			Scene templateScene = new Scene(pane);

			Label taskName = (Label) templateScene.lookup("#taskName");
			Label taskContent = (Label) templateScene.lookup("#taskContent");
			Label taskUser = (Label) templateScene.lookup("#taskUser");
			Label taskState = (Label) templateScene.lookup("#taskState");
			Label taskBeginningDate = (Label) templateScene.lookup("#taskBeginningDate");
			Label taskEndingDate = (Label) templateScene.lookup("#taskEndingDate");

			pane.setUserData(task);
			pane.setOnMouseClicked(new EventHandler<InputEvent>() {
				@Override
				public void handle(InputEvent event){
					markedTask = task;
				}
			});

			System.out.println(task.toString());

			taskName.setText(task.getTitle());
			taskContent.setText(task.getContent());
			taskBeginningDate.setText(task.getDate().toString());
			// getState() must be non-null, or building the box fails.
			taskState.setText(task.getState().name());

			// The user and end-date labels keep their FXML text when the value is null.
			if(task.getUser() != null)
				taskUser.setText(task.getUser().getUserName());

			if(task.getFinishingDate() != null)
				taskEndingDate.setText(task.getFinishingDate().toString());

			return pane;
		} catch (IOException e){
			System.out.println("Error - Can't access to layout - TaskBox");
			e.printStackTrace();

			// Returns null when the layout can't be loaded, and callers add the result as is.
			return null;
		}
	}

	/**
	 * Generates an layout for a list of users to be displayed
	 * @param user User to be displayed in the layout
	 * @return Anchorpane = content panel of the listview
	 */
	private AnchorPane createUserBox(User user){
		try {
			AnchorPane layout = FXMLLoader.load(getClass().getResource
					("/new_build/client/view/sepboard/GUIview/resources/layout/taskboard_user_layout.fxml"));

			// Like the task layouts, the click handler records which user is marked for
			// changeUserButtonClicked.
			Label userName = (Label) layout.lookup("#taskboardUser");
			userName.setText(user.getUserName());

			layout.setOnMouseClicked(new EventHandler<InputEvent>() {
				@Override
				public void handle(InputEvent event){
					markedUser = user;
				}
			});

			return layout;
		} catch (IOException e){
			System.out.println("Error - Can't access to layout - UserBox");
			e.printStackTrace();

			return null;
		}
	}

	private void fillListUsers(){
		Group g = ClientController.controller.getWorkingGroup();
		// One box per user in the working group's role map, in the map's key order.
		for(User u : ClientController.controller.getKnownTeamMap().get(g).getRoleMap().keySet()){
			listUsers.getItems().add(createUserBox(u));
		}

		listUsers.refresh();
	}

	private void fillTaskList(){
		Group g = ClientController.controller.getWorkingGroup();
		for(Task task : ClientController.controller.getKnownTeamMap().get(g).getTasks()){
			if(task.getState().equals(State.CREATED)){
				loadTaskBoxForListView(task);
			}
		}
	}

	private void fillTableWithTasks(){
		Group g = ClientController.controller.getWorkingGroup();
		for(Task t : ClientController.controller.getKnownTeamMap().get(g).getTasks()){
			// Every task not in CREATED lands in the approved table; CREATED tasks go to
			// listTasksCreated instead.
			if(!t.getState().equals(State.CREATED)){
				System.out.println("Adding a new Task to tableTasksApproved - TaskID: " + t.getTaskID());
				tableTasksApproved.getItems().add(createTaskBox(t));
			}
		}
	}

	private void setUpStateChoiceBox(){
		// CREATED is left out, so a task can't be moved back to the created list from here.
		changeStateOfTask.getItems().addAll(State.PLANNED, State.IN_PROGRESS, State.IN_CHECK, State.FINISHED);
	}

	private void update(){

		Platform.runLater(() -> {

			// The created list and its duplicate guard are reset together, so fillTaskList re-adds
			// each CREATED task exactly once. tableTasksApproved is not cleared here.
			listTasksCreated.getItems().clear();
			tasksInCreatedList = new ArrayList<>();

			fillTaskList();
			fillTableWithTasks();

		});
	}
}
