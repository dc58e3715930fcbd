package TelviNex;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * V3QuadList class represents an list element (Quad) implementation for
 * MascotCapsule V3.
 * 
 * @see AEGeometry
 * @see AEQuadListAccess
 */
public class V3QuadList extends AEGeometry implements AEQuadListAccess {

  /**
   * Common Effect.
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

  /*
   * class members
   */
  /**
   * Texture.
   */
  private Texture texture;

  /**
   * Vertex positions.
   */
  private int[] positions;

  /**
   * Quad attrributes.
   */
  private int[] attributes;

  /**
   * Pre-allocated indices for quads.
   */
  private static int[] indices = new int[1];

  /**
   * Number of quads.
   */
  private int count;

  /**
   * V3 render flags.
   */
  private int renderFlags;

  /**
   * Figure layout.
   */

  private FigureLayout layout;

  public V3QuadList(int count, byte renderMode) {
    this.count = count;
    // Each quad has 4 vertices of 3 ints (12), and its attributes take 8 ints.
    positions = new int[count * 12];
    attributes = new int[count * 8];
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

  public V3QuadList(V3QuadList quadList) {
    this.count = quadList.count;
    // Sized from the source's arrays, which set() may have made longer than count implies.
    positions = new int[quadList.positions.length];
    attributes = new int[quadList.attributes.length];
    System.arraycopy(quadList.positions, 0, positions, 0, quadList.positions.length);
    System.arraycopy(quadList.attributes, 0, attributes, 0, quadList.attributes.length);
    texture = quadList.texture;
    renderFlags = quadList.renderFlags;
    super.layer = quadList.layer;
    super.radius = quadList.radius;
    visible = quadList.visible;
    super.localTransform.set(quadList.localTransform);
  }

  @Override
  public AEGraphNode copy() {
    return new V3QuadList(this);
  }

  @Override
  public void release() {
  }

  @Override
  public void prerender(AECamera camera, AERenderer renderer) {
      if (visible) {
        // set world transform
        super.worldTransform = camera.localTransform.getInverse(super.worldTransform);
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
    // primitive type | data format | blend flags
    V3Device.device.renderPrimitives(texture, 0, 0, layout, effect,
        0x4003000 | renderFlags, count,
        positions, indices, attributes, indices);
  }

  @Override
  public void setTexture(AETexture texture) {
    this.texture = ((V3Texture) texture).getData()[0];
  }

  /*
   * AEQuadListAccess
   */
  public void setColor(int color) {
    // not yet implemented
  }

  public void setUseColor(boolean useColor) {
    // not yet implemented
  }

  public void set(int[] positions, int[] attributes) {
    // The arrays are kept by reference, not copied, so later edits by the caller change what is
    // drawn.
    this.positions = positions;
    this.attributes = attributes;
    // calculate radius
    super.radius = 0;
    for (int i = 0; i < this.positions.length; i = i + 3) {
      int x = this.positions[i];
      int y = this.positions[i + 1];
      int z = this.positions[i + 2];
      // This uses squared lengths to avoid a square root per vertex; coordinates above about 26000
      // overflow int.
      int n = x * x + y * y + z * z;
      if (super.radius < n) {
        super.radius = n;
      }
    }
    // Only the largest squared length is rooted, giving the distance of the farthest vertex from
    // the origin.
    super.radius = AEMath.sqrt(super.radius);
  }
}
