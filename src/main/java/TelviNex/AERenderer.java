package TelviNex;

/**
 * Collects the geometries the camera sees into layers and draws the layers in the order they were
 * added, flushing the device after each, so a later layer lies over an earlier one.
 */
public class AERenderer {

	public AEDevice device;
	public AECamera camera;
	public AELayer[] layers = null;
	/**
	 * Per layer: true keeps the layer's array for the next frame, false drops it after drawing.
	 */
	public boolean[] cached = null;

	public AERenderer(AEDevice device) {
		this.device = device;
	}

	public void addLayer(boolean cache) {
		int n = layers==null?0:layers.length;
		AELayer[] tmpLayers = new AELayer[n+1];
		boolean[] tmpCached = new boolean[n+1];
		if(n>0) {
			System.arraycopy(layers,0,tmpLayers,0,n);
			System.arraycopy(cached,0,tmpCached,0,n);
		}
		tmpLayers[n] = new AELayer();
		tmpCached[n] = cache;
		layers = tmpLayers;
		cached = tmpCached;
	}

	public void setCamera(AECamera camera) {
		this.camera = camera;
	}

	/**
	 * The geometry's world transform must be current: call its update before.
	 */
	public void render(AEGeometry geometry) {
		geometry.prerender(camera,this);
	}

	public void renderNoCull(AEGeometry geometry) {
		geometry.prerenderNoCull(camera,this);
	}

	/**
	 * A layer past the last one goes into the last one (FighterFigure's effects use layer 4 of
	 * MainCanvas's four).
	 */
	public void add2Layer(int layer, AEGeometry geometry) {
		layers[layer<layers.length?layer:layers.length-1].add2Cache(geometry);
	}

	/**
	 * time drives the geometries' animations. Every layer is empty afterwards.
	 */
	public void drawLayers(long time) {
		for(int i=0;i<layers.length;++i) {
			layers[i].update(time);
			layers[i].render();
			device.flush();
			if(cached[i])
				layers[i].clearCache();
			else
				layers[i].deleteCache();
		}
	}

}
