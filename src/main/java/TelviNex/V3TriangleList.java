package TelviNex;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * V3TriangleList class represents an list element (Triangle) implementation for
 * MascotCapsule V3.
 * 
 * @see AEGeometry
 * @see AETriangleListAccess
 */
public class V3TriangleList extends AEGeometry implements AETriangleListAccess {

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
   * Triangle attributes.
   */
  private int[] attributes;

  /**
   * Pre-allocated indices for triangles.
   */
  private static int[] indices = new int[1];

  /**
   * Number of triangles.
   */
  private int count;

  /**
   * V3 render flags.
   */
  private int renderFlags;

  /**
   * Static figure layout.
   */
  private FigureLayout layout;

  /**
   * Construct a V3TriangleList with specified count of the triangles.
   */
  public V3TriangleList(int count, byte renderMode) {
    this.count = count;
    // Each triangle has 3 vertices of 3 ints (9), and its attributes take 6 ints.
    positions = new int[count * 9];
    attributes = new int[count * 6];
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

  /**
   * Construct a copy of the given V3TriangleList.
   */
  public V3TriangleList(V3TriangleList triangleList) {
    this.count = triangleList.count;
    // Sized from the source's arrays, which set() may have made longer than count implies.
    positions = new int[triangleList.positions.length];
    attributes = new int[triangleList.attributes.length];
    System.arraycopy(triangleList.positions, 0, positions, 0, triangleList.positions.length);
    System.arraycopy(triangleList.attributes, 0, attributes, 0, triangleList.attributes.length);
    texture = triangleList.texture;
    renderFlags = triangleList.renderFlags;
    super.layer = triangleList.layer;
    super.radius = triangleList.radius;
    visible = triangleList.visible;
    super.localTransform.set(triangleList.localTransform);
  }

  @Override
  public AEGraphNode copy() {
    return new V3TriangleList(this);
  }

  @Override
  public void release() {
    layout = null;
    texture = null;
    positions = null;
    attributes = null;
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
        0x3003000 | renderFlags, count, positions, indices, attributes, indices);
  }

  @Override
  public void setTexture(AETexture texture) {
    this.texture = ((V3Texture) texture).getData()[0];
  }

  /*
   * AETriangleListAccess
   */
  public void set(int[] positions, int[] attributes) {
    this.positions = positions;
    this.attributes = attributes;
    // calculate radius
    super.radius = 0;
    // The loop visits every x, y, z triple; a length that is not a multiple of 3 throws on the
    // last partial triple.
    for (int i = 0; i < this.positions.length; i = i + 3) {
      int x = this.positions[i];
      int y = this.positions[i + 1];
      int z = this.positions[i + 2];
      // Squared distance; coordinates above about 26000 overflow int.
      int n = x * x + y * y + z * z;
      if (super.radius < n) {
        super.radius = n;
      }
    }
    // A single square root of the largest squared length gives the bounding radius.
    super.radius = AEMath.sqrt(super.radius);
  }
}
