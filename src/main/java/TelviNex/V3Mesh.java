/*
 * Scene-graph geometry that draws a MascotCapsule figure, with optional keyframe animation from an
 * action table. Both are loaded through ImgAdjust.getCypherBytes from a base name plus .mbac and
 * .mtra; a failed load leaves the figure or table null. prerender computes the camera-space
 * transform and stores the camera's layout, which render needs, so prerender must run before
 * render. update turns elapsed time into the current frame that render passes to the figure's
 * posture.
 */
package TelviNex;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class V3Mesh extends AEGeometry {

	/**
	 * Unlit effect that render uses unless light is enabled; it is static and shared by all
	 * meshes, as are the light and lit effect created in enableLight.
	 */
	public static Effect3D effect = new Effect3D(null, 0, true, null);
	public static Light light;
	public static Effect3D effectLight;

	/**
	 * Scratch objects reused by every render call to pass the camera-space matrix to the layout.
	 */
	private static AffineTrans affine = new AffineTrans();
	private static int matrixData[] = new int[12];

	private Figure figure;
	// true for a copy, whose figure belongs to the mesh it was copied from
	private boolean sharedFigure;
	private ActionTable actionTable;

	/**
	 * Frame bounds are in whole frames; the action table counts frames shifted left by 16, hence
	 * the >> 16 on load and the << 16 in render.
	 */
	private int frameCount;
	private int startFrame;
	private int endFrame;
	private int currentFrame;
	/**
	 * A value of -1 means not started, and the next update takes its runTime as the start.
	 */
	private long animStartTime;
	private boolean playing;
	private byte animMode;

	private FigureLayout layout;

	public V3Mesh(String fullname, int cullingRadius) {
		super();
		super.cullingRadius = cullingRadius;

		try {

			if (AEResourceManager.debug_info) {
				
				System.out.println("loading V3-Mesh start: " + fullname
						+ ".mbac  : " + Runtime.getRuntime().freeMemory());
				

			}
			
			figure = new Figure(ImgAdjust.getCypherBytes(fullname + ".mbac"));

			if (AEResourceManager.debug_info) {
				System.out.println("loading V3-mesh: " + fullname + ".mbac  : "
						+ Runtime.getRuntime().freeMemory());

			}
		} catch (Exception e) {
			if (AEResourceManager.debug_info)
				System.out.println("("+Runtime
						.getRuntime().freeMemory() + ") : could not create V3Mesh (Figure) : "
						+ fullname + "  : " + e);
			figure = null;
		}
		try {
			
			if (AEResourceManager.debug_info) {
				System.out.println("loading V3-Action start: " + fullname
						+ ".mtra  : " + Runtime.getRuntime().freeMemory());
			}
			actionTable = new ActionTable(ImgAdjust.getCypherBytes(fullname + ".mtra"));
			
			if (AEResourceManager.debug_info) {
				System.out.println("loading V3-Action end: " + fullname
						+ ".mtra  : " + Runtime.getRuntime().freeMemory());
			}
			playing = true;
			// looping playback
			animMode = ANIM_LOOP;
			frameCount = actionTable.getNumFrames(0) >> 16;
			currentFrame = 0;
			startFrame = 0;
			endFrame = frameCount;
			animStartTime = -1;

			if (AEResourceManager.debug_info) {
				System.out.println("anim_duration: " + frameCount);

			}
		} catch (Exception e) {
			if (AEResourceManager.debug_info) {
				System.out.println("("+Runtime
						.getRuntime().freeMemory() + ") : could not create V3Mesh (ActionTable) : "
						+ fullname + "  : " + e);

			}
			actionTable = null;
			playing = false;

		}
		layout = null;
	}

	/**
	 * Replaces the action table and resets playback to a loop over every frame from 0. On failure
	 * the table becomes null and playback stops, while the figure is kept.
	 */
	public void setAnimation(String fullname) {

		try {

			if (AEResourceManager.debug_info) {
				System.out.println("loading V3-Action start: " + fullname
						+ ".mtra  : " + Runtime.getRuntime().freeMemory());
			}
			actionTable = new ActionTable(ImgAdjust.getCypherBytes(fullname + ".mtra"));
			
			if (AEResourceManager.debug_info) {
				System.out.println("loading V3-Action end: " + fullname
						+ ".mtra  : " + Runtime.getRuntime().freeMemory());
			}
			playing = true;
			// looping playback
			animMode = ANIM_LOOP;
			frameCount = actionTable.getNumFrames(0) >> 16;
			currentFrame = 0;
			startFrame = 0;
			endFrame = frameCount;
			animStartTime = -1;

			if (AEResourceManager.debug_info) {
				System.out.println("anim_duration: " + frameCount);

			}
		} catch (Exception e) {
			if (AEResourceManager.debug_info) {
				System.out.println("("+Runtime
						.getRuntime().freeMemory() + ") : could not create V3Mesh (ActionTable) : "
						+ fullname + "  : " + e);

			}
			actionTable = null;
			playing = false;

		}
	}

	/**
	 * Copies the animation state except currentFrame, which starts at 0, and layout, which the
	 * next prerender sets.
	 */
	public V3Mesh(V3Mesh mesh) {
		super(mesh);
		super.cullingRadius = mesh.cullingRadius;
		// Figure and action table are shared with the source; only the mesh that loaded the
		// figure disposes it.
		figure = mesh.figure;
		sharedFigure = true;
		actionTable = mesh.actionTable;
		super.layer = mesh.layer;
		visible = mesh.visible;
		layout = null;
		playing = mesh.playing;
		animMode = mesh.animMode;
		frameCount = mesh.frameCount;
		startFrame = mesh.startFrame;
		endFrame = mesh.endFrame;
		animStartTime = mesh.animStartTime;
	}

	public AEGraphNode copy() {
		return new V3Mesh(this);
	}

	public void prerender(AECamera camera, AERenderer renderer) {
		// Hidden meshes are skipped; only frustum results 1 and 2 are queued.
		if (visible) {
			byte res = camera.isInFrustum(boundingSphere);
			if (res != 2 && res != 1)
				return;
			// The camera-space transform is the inverse of the camera's world transform multiplied
			// by this mesh's world transform.
			super.cameraTransform = camera.worldTransform.getInverse(super.cameraTransform);
			super.cameraTransform.multiply(worldTransform);
			renderer.add2Layer(super.layer, this);
			layout = ((V3Camera) camera).getLayout();
		}
	}

	/**
	 * Same as prerender but without the frustum test, so the mesh is queued whatever its bounds.
	 */
	public void prerenderNoCull(AECamera camera, AERenderer renderer) {
		if (visible) {
			super.cameraTransform = camera.worldTransform.getInverse(super.cameraTransform);
			super.cameraTransform.multiply(worldTransform);
			renderer.add2Layer(super.layer, this);
			layout = ((V3Camera) camera).getLayout();
		}
	}

	public void render() {
		super.cameraTransform.getMatrix4x3I(matrixData);
		affine.set(matrixData);
		layout.setAffineTrans(affine);
		// The posture is set only when an action table is loaded.
		if (actionTable != null)
			figure.setPosture(actionTable, 0, currentFrame << 16);
		if (super.lightEnabled)
			V3Device.device.renderFigure(figure, 0, 0, layout, effectLight);
		else
			V3Device.device.renderFigure(figure, 0, 0, layout, effect);
	}

	public void update(long runTime) {
		if (playing) {
			if (animStartTime == -1)
				animStartTime = runTime;
			// Frame = elapsed time divided by animFPS; e.g. 250 ms elapsed at animFPS=50 gives
			// startFrame + 5.
			currentFrame = startFrame
					+ (int) ((runTime - animStartTime) / animFPS);
			// After passing endFrame, a looping animation restarts at startFrame counted from this
			// runTime, because currentFrame - startFrame is zero there, so the overshoot is
			// dropped. Other modes stop on endFrame and reset the start time.
			if (currentFrame > endFrame) {
				if (animMode == ANIM_LOOP) {
					currentFrame = startFrame;
					runTime = runTime - (currentFrame - startFrame)
							* animFPS;
					animStartTime = runTime;
				} else {
					playing = false;
					currentFrame = endFrame;
					animStartTime = -1;
				}
			}
		}
	}

	/**
	 * animFPS is the divisor of elapsed time in update, so values below 1 become 1 to keep that
	 * division away from zero.
	 */
	public void setAnimFPS(byte duration) {
		animFPS = duration > 0 ? duration : (byte) 1;
	}

	/**
	 * Out-of-range bounds fall back to 0 and frameCount respectively; for example,
	 * setAnimRange(-3, 999) on a 20-frame table gives 0 to 20.
	 */
	public void setAnimRange(int sFrame, int eFrame) {
		startFrame = (sFrame >= 0 && sFrame <= frameCount) ? sFrame : 0;
		endFrame = (eFrame >= 0 && eFrame <= frameCount) ? eFrame : frameCount;
		// The current frame is clamped to the corrected range.
		currentFrame = (currentFrame < startFrame) ? startFrame
				: ((currentFrame > endFrame) ? endFrame : currentFrame);
		animStartTime = -1;
	}

	/**
	 * Playback only starts if the table had frames. The start time resets so the next update
	 * counts from its runTime, and currentFrame keeps its value until then.
	 */
	public void playAnim(byte playMode) {
		animMode = playMode;
		animStartTime = -1;
		playing = frameCount > 0;
	}

	public void stopAnim() {
		playing = false;
	}

	/**
	 * An out-of-range frame falls back to 0.
	 */
	public void stopAnim(int frame) {
		currentFrame = (frame >= 0 && frame <= frameCount) ? frame : 0;
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getCurrentAnimFrame() {
		return currentFrame;
	}

	/**
	 * Only a V3Texture is accepted, because of the cast.
	 */
	public void setTexture(AETexture texture) {
		figure.setTexture(((V3Texture) texture).getData());
	}

	/**
	 * Copies leave the shared figure undisposed, and every instance drops its own reference.
	 */
	public void release() {
		if (figure != null) {
			if (!sharedFigure)
				figure.dispose();
			figure = null;
		}
	}

	/**
	 * The static light and lit effect are created when light is first enabled and reused after
	 * that; disabling only clears the flag.
	 */
	public void enableLight(boolean enable) {
		super.lightEnabled = enable;
		if (enable) {
			if (light == null)
				light = new Light(new Vector3D(2896, 2896, 2896), 4096, 2048);
			if (effectLight == null)
				effectLight = new Effect3D(light, 0, true, null);
		}
	}

}
