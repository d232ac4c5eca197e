package new_build.models.common.data;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;

/**
 * A file sent with a message: its name, its bytes and whether it is shown as a picture.
 */
public class SepFile implements Sendable, Serializable {

    private static final long serialVersionUID = -1939434766405216349L;
    private byte[] byteData;
    private String name;
    private boolean image;

    public SepFile(byte[] byteData, String name) {
        this.byteData = byteData;
        this.name = name;
    }

    /**
     * Reads the file. If it can't be read, the byte data stays null.
     */
    public SepFile(File file, String name) {
        this.name = name;
        try {
            byteData = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] getByteData() {
        return byteData;
    }

    public String getName() {
        return name;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    @Override
    public Class getType() {
        return SepFile.class;
    }
}
