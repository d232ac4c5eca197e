/*
 * A button labelled "Download file" that holds one SepFile. When pressed, it opens a save dialog
 * prefilled with the file's name and writes the stored bytes to the chosen path. Cancelling does
 * nothing, and write errors are only printed.
 */
package new_build.client.view.sepboard.GUIview.controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.stage.FileChooser;

import new_build.models.common.data.SepFile;

public class DownloadButton extends Button {
    private SepFile file;
    public DownloadButton(SepFile fileToDownload) {
        super("Download file");
        this.file = fileToDownload;
        this.setOnAction((ActionEvent e) -> letUserSaveFile());
    }

    private void letUserSaveFile() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialFileName(this.file.getName());
        // The dialog is owned by the button's window, so the button must sit in a shown scene when
        // it is pressed.
        File file = fileChooser.showSaveDialog(getScene().getWindow());
        if (file != null) {
            try (FileOutputStream fileWriter = new FileOutputStream(file)) {
                fileWriter.write(this.file.getByteData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
