package TelviNex;

import com.mascotcapsule.micro3d.v3.Texture;

/**
 * V3Texture class represents a BMP texture for MascotCapsule V3 in the scene
 * graph. A V3Texture object holds a Texture array.
 * 
 * @see AETexture
 */
public class V3Texture extends AETexture {

  /**
   * Textures.
   */
  private Texture[] textures;

  /**
   * Create a texture with specified texture name(s). Multiple texture names can
   * be set, however, the V3TriangleList and V3QuadList classes only use the
   * first one.
   */
  public V3Texture(String[] textureNames) {
    if (textureNames != null) {
      try {
        // One failed load drops the whole array, so getData() returns null and callers indexing it
        // throw.
        textures = new Texture[textureNames.length];
        for (int i = 0; i < textureNames.length; i++) {
          // The true flag marks the textures as model textures for the renderer.
          textures[i] = new Texture(ImgAdjust.getCypherBytes(textureNames[i] + ".bmp"), true);
        }
      } catch (Exception exception) {
        textures = null;
      }
    }
  }

  public V3Texture(byte[] data) {
    if (data != null) {
      try {
        textures = new Texture[1];
        textures[0] = new Texture(data, true);
      } catch (Exception exception) {
        textures = null;
      }
    }
  }

  /**
   * Return the textures.
   */
  public Texture[] getData() {
    return textures;
  }

  @Override
  public void release() {
    if (textures != null) {
      for (int i = 0; i < textures.length; i++) {
        // Assumes every slot is filled, which holds because a partial load sets the array to null.
        textures[i].dispose();
        textures[i] = null;
      }
      textures = null;
    }
  }
}
