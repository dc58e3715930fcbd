package TelviNex;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

/**
 * V3SkyBox class represents an figured sky-box implementation for
 * MascotCapsule V3. The figure is rendered with the camera rotation only, so it
 * stays centered on the camera.
 * 
 * @see AEGeometry
 */
public class V3SkyBox extends AEGeometry {

  /**
   * Common Effect3D.
   */
  public static Effect3D effect = new Effect3D();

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
   * Figure for sky box.
   */
  private Figure figure;

  /**
   * Figure layout.
   */
  private FigureLayout layout;

  /**
   * True for a copy, whose figure belongs to the sky box it was copied from.
   */
  private boolean sharedFigure;

  /**
   * Construct a V3SkyBox with values from binary file.
   */
  public V3SkyBox(String fileName) {
    // A zero radius keeps the sky box from being treated as having any size.
    super.radius = 0;
    try {
      figure = new Figure(ImgAdjust.getCypherBytes(fileName + ".mbac"));
      if (AEResourceManager.debug_info) {
        System.out.println("loading V3-mesh: " + fileName + ".mbac");
      }
    } catch (Exception exception) {
      figure = null;
    }
    layout = null;
  }

  /**
   * Construct a V3SkyBox with given V3SkyBox.
   */
  public V3SkyBox(V3SkyBox skyBox) {
    super.radius = 0;
    figure = skyBox.figure;
    sharedFigure = true;
    super.layer = skyBox.layer;
    layout = null;
    visible = skyBox.visible;
  }

  @Override
  public AEGraphNode copy() {
    return new V3SkyBox(this);
  }

  @Override
  public void prerender(AECamera camera, AERenderer renderer) {
    if (visible) {
      // set world transform
      super.worldTransform = camera.localTransform
          .getInverse(super.worldTransform);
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
    // drop the translation part
    affine.m03 = affine.m13 = affine.m23 = 0;
    layout.setAffineTrans(affine);
    V3Device.device.renderFigure(figure, 0, 0, layout, effect);
  }

  @Override
  public void setTexture(AETexture texture) {
    figure.setTexture(((V3Texture) texture).getData());
  }

  @Override
  public void release() {
    if (figure != null) {
      // Copies share this figure, so only the sky box that loaded it disposes it.
      if (!sharedFigure) {
        figure.dispose();
      }
      figure = null;
    }
  }
}
