package TelviNex;

import com.mascotcapsule.micro3d.v3.FigureLayout;

public class V3Camera extends AECamera {

	private FigureLayout layout;

	public V3Camera(int fov, int near, int far, int width, int height) {
		super(fov, near, far, width, height);
	}

	public AECamera getCamera() {
		return this;
	}

	public V3Camera(int width, int height) {
		super(width, height);
	}

	public V3Camera(V3Camera camera) {
		super(camera);
		layout = camera.layout;
	}

	public AEGraphNode copy() {
		return new V3Camera(this);
	}

	public void setPerspective(int fov, int near, int far) {
		super.setPerspective(fov, near, far);
		if (layout == null)
			layout = new FigureLayout();
		// V is the view height at distance near from tan(fov/2), scaled by 8192; H scales it by the
		// aspect ratio width/height.
		int V = (int) (8192L * near * AEMath.sin(fov >> 1) / AEMath
				.cos(fov >> 1));
		int H = (int) (V * (long) width / height);
		layout.setPerspective(near, far, H, V);
		// The projection centre is half of width and half of height.
		layout.setCenter(width >> 1, height >> 1);
	}

	public void setCamera() {
	}

	public FigureLayout getLayout() {
		return layout;
	}

}
