/*
 * An AnchorPane that holds a loaded group-box template as its only child.
 */
package new_build.client.view.sepboard.GUIview.controller;

import javafx.scene.layout.AnchorPane;

public class GroupBox extends AnchorPane {

    /**
     * The template is added as is, so its layout and fx:id lookups work inside this pane.
     */
    public GroupBox(AnchorPane groupBoxTemplate) {
        super();
        this.getChildren().add(groupBoxTemplate);
    }
}
