package TelviNex;

/**
 * Drawable leaf. prerender builds the camera-space transform and puts the geometry into its layer;
 * the renderer then updates and renders it.
 */
public abstract class AEGeometry extends AELeafNode {

	/**
	 * Index into AERenderer.layers; it must be below the number of layers added.
	 */
	public int layer;
	/**
	 * Bounding radius the list geometries take from their vertices. Culling reads cullingRadius.
	 */
	public int radius;
	public boolean lightEnabled;
	/**
	 * Rebuilt by prerender for the camera of that call.
	 */
	public AETransform cameraTransform = new AETransform();

	public AEGeometry() {
		super();
	}

	/**
	 * This constructor sets none of layer, radius, lightEnabled or cameraTransform from original.
	 */
	public AEGeometry(AEGeometry original) {
		super(original);
	}

	public abstract void render();

	/**
	 * Advances the animation to the given time; geometry without animation ignores it.
	 */
	public void update(long time) {
	}

	public abstract void release();

	public abstract void setTexture(AETexture texture);

	public void enableLight(boolean enable) {
		lightEnabled = enable;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

}
