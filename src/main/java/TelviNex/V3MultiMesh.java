package TelviNex;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * V3MultiMesh class represents an animated mesh node implementation for
 * MascotCapsule V3 in the scene graph. When lighting is enabled, the figure is
 * rendered once for each stored instance translation and direction.
 * 
 * @see AEGeometry
 */
public class V3MultiMesh extends AEGeometry {

  /**
   * Common effect.
   */
  public static Effect3D effect = new Effect3D(null, 0, true, null);

  /**
   * Common light. Initialized in enableLight().
   */
  public static Light light;

  /**
   * Common light effect with its light. Initialized in enableLight().
   */
  public static Effect3D effectLight;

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
   * Figure for mesh.
   */
  private Figure figure;

  /**
   * True for a copy, whose figure belongs to the multi-mesh it was copied from.
   */
  private boolean sharedFigure;

  /**
   * Action table for movement.
   */
  private ActionTable actionTable;

  /**
   * Number of animation frames.
   */
  private int frameCount;

  /**
   * Starting frame number.
   */
  private int startFrame;

  /**
   * Last frame number.
   */
  private int endFrame;

  /**
   * Current frame number.
   */
  private int currentFrame;

  /**
   * Starting time of frame.
   */
  private long startTime;

  /**
   * If the mesh is playing motion now.
   */
  private boolean playing;

  /**
   * Animation mode; 2 loops the animation, other values play it once.
   */
  private byte loopMode;

  /**
   * Figure layout.
   */
  private FigureLayout layout;

  /**
   * Array of instance translations (x, y, z triples).
   */
  private int[] translations;

  /**
   * Array of instance directions (x, y, z triples).
   */
  private int[] rotations;

  /*
   * temporal objects
   */
  /**
   * Temporal Transform.
   */
  private static AETransform transform = new AETransform();

  /**
   * Temporal for rotation matrix transform.
   */
  private static AEVector3D rotationVec = new AEVector3D();

  /**
   * Shared scratch vector; render() resets it to (0, 4096, 0) before each instance because the
   * cross product below overwrites it.
   */
  private static AEVector3D up = new AEVector3D(0, 4096, 0);

  /**
   * Shared scratch vector reassigned from the cross product on every instance.
   */
  private static AEVector3D rightVec = new AEVector3D();

  /**
   * Construct a V3MultiMesh with values from binary file.
   */
  public V3MultiMesh(String fileName, int radius, int renderMode) {
    // The radius is set before loading, so it stays valid even when the figure fails to load and
    // is left null.
    super.radius = radius;
    try {
      figure = new Figure(ImgAdjust.getCypherBytes(fileName + ".mbac"));
      System.out.println("loading V3-mesh: " + fileName + ".mbac");
    } catch (Exception exception) {
      figure = null;
    }
    try {
      // The action table is optional; if it cannot be loaded the mesh stays static and playing is
      // false.
      actionTable = new ActionTable(ImgAdjust.getCypherBytes(fileName + ".mtra"));
      playing = true;
      loopMode = ANIM_LOOP;
      // Frame counts from the action table are 16.16 fixed point, so the shift keeps the whole
      // frames; 0x50000 gives 5 frames.
      frameCount = actionTable.getNumFrames(0) >> 16;
      currentFrame = 0;
      startFrame = 0;
      endFrame = frameCount;
      // -1 marks that no start time is taken yet; update() fills it with the first time it sees.
      startTime = -1;
      System.out.println("anim_duration: " + frameCount);
    } catch (Exception exception) {
      actionTable = null;
      playing = false;
    }
    layout = null;
  }

  /**
   * Construct a V3MultiMesh with given V3MultiMesh.
   */
  public V3MultiMesh(V3MultiMesh multiMesh) {
    super.radius = multiMesh.radius;
    // The figure and action table are shared with the source; only the multi-mesh that loaded the
    // figure disposes it.
    figure = multiMesh.figure;
    sharedFigure = true;
    actionTable = multiMesh.actionTable;
    super.layer = multiMesh.layer;
    visible = multiMesh.visible;
    super.localTransform.set(multiMesh.localTransform);
    // The layout is not copied; it is taken from the camera on the next prerender.
    layout = null;
    playing = multiMesh.playing;
    loopMode = multiMesh.loopMode;
    frameCount = multiMesh.frameCount;
    startFrame = multiMesh.startFrame;
    endFrame = multiMesh.endFrame;
    startTime = multiMesh.startTime;
    // Instance arrays are deep-copied, so each copy keeps its own positions and directions.
    if (multiMesh.translations != null) {
      translations = new int[multiMesh.translations.length];
      System.arraycopy(multiMesh.translations, 0, translations, 0,
          multiMesh.translations.length);
    }
    if (multiMesh.rotations != null) {
      rotations = new int[multiMesh.rotations.length];
      System.arraycopy(multiMesh.rotations, 0, rotations, 0,
          multiMesh.rotations.length);
    }
  }

  @Override
  public AEGraphNode copy() {
    return new V3MultiMesh(this);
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
  public void render() {
    if (actionTable != null) {
      // The frame is shifted back to 16.16 fixed point for setPosture; frame 3 becomes 0x30000.
      figure.setPosture(actionTable, 0, currentFrame << 16);
    }
    // With lighting on, setInstances must have given translations and rotations of equal length
    // with a multiple of 3, or the loop throws.
    if (super.lightEnabled) {
      // One figure is drawn per x, y, z triple, so 6 values give 2 instances.
      for (int i = 0; i < translations.length; i = i + 3) {
        // set translation
        transform.setTranslation(translations[i], translations[i + 1],
            translations[i + 2]);
        // set rotation
        rotationVec.set(rotations[i], rotations[i + 1], rotations[i + 2]);
        // The up vector is reset every pass because the previous pass replaced it.
        up.set(0, 4096, 0);
        // This builds an orthonormal basis from the direction and world up; a direction parallel
        // to up gives a zero right vector and a degenerate matrix.
        rightVec = up.cross(rotationVec, rightVec);
        up = rotationVec.cross(rightVec, up);
        transform.setRotationMatrix(rotationVec, up, rightVec);
        // set figure position
        super.worldTransform.multiply(transform, super.cameraTransform);
        super.cameraTransform.getMatrix4x3I(matrixData);
        affine.set(matrixData);
        // The instance matrix is applied within the camera-space transform from prerender, so each
        // instance sits at its translation in the mesh and moves with the camera.
        layout.setAffineTrans(affine);
        // render the individual figure at the instance translation
        V3Device.device.renderFigure(figure, 0, 0, layout, effectLight);
      }
    } else {
      // Without lighting only one figure is drawn, with the world transform from prerender.
      super.worldTransform.getMatrix4x3I(matrixData);
      affine.set(matrixData);
      layout.setAffineTrans(affine);
      V3Device.device.renderFigure(figure, 0, 0, layout, effect);
    }
  }

  @Override
  public void update(long time) {
    if (playing) {
      if (startTime == -1) {
        startTime = time;
      }
      // Time is shifted right by 5, so one frame lasts 32 time units; 320 units after start gives
      // startFrame + 10.
      currentFrame = startFrame + ((int) (time - startTime >> 5));
      // update controller
      if (currentFrame > endFrame) {
        if (loopMode == ANIM_LOOP) {
          // This wraps the frame past the start with a modulo over the range length; a
          // zero-length range (start equals end) stays on its one frame.
          currentFrame = (endFrame == startFrame) ? startFrame : currentFrame
              - ((endFrame - startFrame) * ((currentFrame - startFrame) / (endFrame - startFrame)));
          // The start time is moved back so that later updates keep counting from the wrapped
          // frame.
          startTime = time - ((currentFrame - startFrame) << 5);
        } else {
          playing = false;
          currentFrame = endFrame;
          startTime = -1;
        }
      }
    }
  }

  /**
   * Set the animation range.
   */
  public void setAnimRange(int startFrame, int endFrame) {
    // Out-of-range values fall back to the full range: the start to 0 and the end to frameCount.
    this.startFrame = ((startFrame < 0) || (startFrame > frameCount)) ? 0
        : startFrame;
    this.endFrame = ((endFrame < 0) || (endFrame > frameCount)) ? frameCount
        : endFrame;
    // The current frame is clamped to the corrected range.
    currentFrame = (currentFrame < this.startFrame) ? this.startFrame
        : (currentFrame > this.endFrame) ? this.endFrame : currentFrame;
    startTime = -1;
  }

  /**
   * Play the current animation range.
   */
  public void playAnim(byte loopMode) {
    this.loopMode = loopMode;
    startTime = -1;
    // Play only starts when the action table gave a positive frame count.
    playing = frameCount > 0;
  }

  /**
   * Stop the current animation.
   */
  public void stopAnim() {
    playing = false;
  }

  /**
   * Stop the current animation and set the frame position.
   */
  public void stopAnim(int frame) {
    // Out-of-range frames reset to 0 rather than being clamped.
    currentFrame = ((frame < 0) || (frame > frameCount)) ? 0 : frame;
    playing = false;
  }

  /**
   * Return true if the mesh is playing motion, otherwise return false.
   */
  public boolean isPlaying() {
    return playing;
  }

  /**
   * Set the instance translations and directions (x, y, z triples), one figure each when lighting
   * is enabled. The arrays are kept, not copied.
   */
  public void setInstances(int[] translations, int[] rotations) {
    this.translations = translations;
    this.rotations = rotations;
  }

  @Override
  public void setTexture(AETexture texture) {
    // Throws if the figure failed to load, because figure is null then.
    figure.setTexture(((V3Texture) texture).getData());
  }

  @Override
  public void release() {
    if (figure != null && !sharedFigure) {
      figure.dispose();
    }
    figure = null;
  }

  /**
   * Enable or disable lighting; creates the common light on first use.
   */
  public void enableLight(boolean enable) {
    super.lightEnabled = enable;
    if (enable) {
      if (light == null) {
        // The direction components 2896 are about 4096/sqrt(2) on a 4096 scale; intensity is 4096
        // and ambient is half of that, 2048.
        light = new Light(new Vector3D(2896, 2896, 2896), 4096, 4096 >> 1);
      }
      if (effectLight == null) {
        effectLight = new Effect3D(light, 0, true, null);
      }
    }
  }
}
