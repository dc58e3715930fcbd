/*
 * Factory whose create methods always return a V3Texture, built from file names or bytes.
 */
package TelviNex;

public abstract class AETexture {
	
	public static AETexture create(String fileName[]) {

		return new V3Texture(fileName);
	}

	public static AETexture create(byte buffer[]) {

		return new V3Texture(buffer);
	}

	public abstract void release();

}
