package new_build.client.view.sepboard.GUIview.controller;

/**
 * File endings that the chat shows as pictures.
 */
public enum PictureFileEnding {
    JPG("jpg"),
    PNG("png"),
    BMP("bmp");

    private String fileEnding;

    PictureFileEnding(String fileEnding) {
        this.fileEnding = fileEnding;
    }

    public String getFileEnding() {
        return fileEnding;
    }
}
