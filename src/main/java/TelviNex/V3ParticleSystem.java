/*
 * Draws a fixed number of particles as textured point sprites. The positions array holds count x,
 * y, z triples and callers write into it directly. Sprite parameters start as one shared block of
 * eight ints; once getSizes is called, that block is expanded to one block per particle, and
 * render switches to per-particle sizes. prerender stores the camera-space transform and the
 * camera's layout, and registers the node. render depends on both, so it must run after prerender.
 */
package TelviNex;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * V3ParticleSystem class represents an basic particle system implementation for
 * MascotCapsule V3 in the scene graph.
 * 
 * @see AEGeometry
 * @see AEParticleAccess
 */
public class V3ParticleSystem extends AEGeometry implements AEParticleAccess {
  /*
   * temporal objects
   */
  /**
   * Effect3D.
   */
  public static Effect3D effect = new Effect3D(null, 0, true, null);

  /**
   * Temporal AffineTrans.
   */
  private static AffineTrans affine = new AffineTrans();

  /**
   * Pre-allocated matrix array for AffineTrans.
   */
  private static int[] matrixData = new int[12];

  /**
   * Texture.
   */
  private Texture texture;

  /**
   * Points.
   */
  private int[] positions;

  /**
   * Point sprite parameters.
   */
  private int[] spriteData;

  /**
   * Pre-allocated indices (no indices).
   */
  private static int[] indices;

  /*
   * class members
   */
  /**
   * Current visible particle counts.
   */
  private int count;

  /**
   * Point sizes.
   */
  private int[] sizes;

  /**
   * V3 render flags.
   */
  private int renderFlags;

  /**
   * Figure layout.
   */
  private FigureLayout layout;

  /**
   * Each sprite block is width, height, 0, texture u, v, w, h, 0. The radius is twice the particle
   * width, so particleW 16 gives 32. A renderMode outside 0 to 3 leaves renderFlags at the int
   * default of 0.
   */
  public V3ParticleSystem(int texU, int texV,
                          int texW, int texH,
                          int particleW, int count, byte renderMode) {
    spriteData = new int[8];
    spriteData[0] = spriteData[1] = particleW;
    spriteData[2] = 0;
    spriteData[3] = texU;
    spriteData[4] = texV;
    spriteData[5] = texW;
    spriteData[6] = texH;
    spriteData[7] = 0;
    this.count = count;
    positions = new int[count * 3];
    // The static one-element indices array is created once and shared by every particle system.
    if (indices == null) {
      indices = new int[1];
    }
    layout = null;
    super.radius = particleW << 1;
    sizes = null;
    switch (renderMode) {
    case 0:
      renderFlags = 0;
      break;
    case 1:
      renderFlags = 16;
      break;
    case 2:
      renderFlags = 64;
      break;
    case 3:
      renderFlags = 96;
      break;
    default:
      break;
    }
  }

  public V3ParticleSystem(V3ParticleSystem particleSystem) {
    // spriteData is shared with the source by reference, while positions and sizes are copied.
    spriteData = particleSystem.spriteData;
    this.count = particleSystem.count;
    positions = new int[count * 3];
    System.arraycopy(particleSystem.positions, 0, positions, 0,
        positions.length);
    layout = null;
    texture = particleSystem.texture;
    renderFlags = particleSystem.renderFlags;
    super.layer = particleSystem.layer;
    super.radius = particleSystem.radius;
    visible = particleSystem.visible;
    super.localTransform.set(particleSystem.localTransform);
    if (particleSystem.sizes != null) {
      sizes = new int[count];
      System.arraycopy(particleSystem.sizes, 0, sizes, 0, sizes.length);
    }
  }

  @Override
  public AEGraphNode copy() {
    return new V3ParticleSystem(this);
  }

  @Override
  public void release() {
    positions = null;
    spriteData = null;
    texture = null;
  }

  @Override
  public void prerender(AECamera camera, AERenderer renderer) {
    if (visible) {
      // set world transform
      super.worldTransform = camera.localTransform
          .getInverse(super.worldTransform);
      super.worldTransform.multiply(localTransform);
      // add to the current layer of the renderer
      renderer.add2Layer(super.layer, this);
      // get current figure layout
      layout = ((V3Camera) camera).getLayout();
    }
  }

  @Override
  public void prerenderNoCull(AECamera camera, AERenderer renderer) {
    prerender(camera, renderer);
  }

  @Override
  public void render() {
    super.worldTransform.getMatrix4x3I(matrixData);
    affine.set(matrixData);
    layout.setAffineTrans(affine);
    // primitive type | blend flags | data format
    if (sizes == null) {
      // Without sizes, the single eight-int block serves every particle and the format bits are
      // 0x1000.
      V3Device.device.renderPrimitives(texture, 0, 0, layout, effect, 0x5000000
              | renderFlags | 0x1000, count, positions, indices,
          spriteData, indices);
    } else {
      // This loop writes each particle's size into the width and height slots of its own eight-int
      // block; for example, particle 2 writes spriteData[16] and [17]. It depends on getSizes
      // having expanded spriteData to count * 8 ints.
      for (int i = 0, pos = 0; i < count; i++, pos = pos + 8) {
        spriteData[pos] = spriteData[pos + 1] = sizes[i];
      }
      V3Device.device.renderPrimitives(texture, 0, 0, layout, effect, 0x5000000
              | renderFlags
              | 0x2000, count, positions, indices, spriteData,
          indices);
    }
  }

  @Override
  public void setTexture(AETexture texture) {
    // Only the first texture of the V3Texture is used.
    this.texture = ((V3Texture) texture).getData()[0];
  }

  public int[] getColors() {
    // No per-particle colors are kept.
    return null;
  }

  public int[] getPositions() {
    // The live array is returned, so writes through it move the particles on the next render.
    return positions;
  }

  public int[] getSizes() {
    // On the first call, sizes is filled with the shared width and spriteData is rebuilt per
    // particle. With count 3 and width 16, this gives sizes {16, 16, 16} and a 24-int spriteData;
    // render then takes the per-particle branch.
    if (sizes == null) {
      sizes = new int[count];
      for (int i = 0; i < sizes.length; i++) {
        sizes[i] = spriteData[0];
      }
      // expand the shared sprite parameters to one set per particle
      int[] data = new int[count * 8];
      for (int i = 0; i < data.length; i = i + 8) {
        data[i] = data[i + 1] = spriteData[0];
        data[i + 2] = 0;
        data[i + 3] = spriteData[3];
        data[i + 4] = spriteData[4];
        data[i + 5] = spriteData[5];
        data[i + 6] = spriteData[6];
        data[i + 7] = 0;
      }
      spriteData = data;
    }
    return sizes;
  }
}
