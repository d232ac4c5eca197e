/*
 * Picture payload for messages holding raw bytes; getFile returns the stored array itself, not a
 * copy.
 */
package new_build.models.common.data;

public class SepPic implements Sendable {
	
	private byte[] picture;
	
	public SepPic(byte[] picture){
		this.picture = picture;
	}
	
	public byte[] getFile() {
		return picture;
	}
	
	public void setFile(byte[] picture) {
		this.picture = picture;
	}

	@Override
	public Class getType() {
		return SepPic.class;
	}
}
