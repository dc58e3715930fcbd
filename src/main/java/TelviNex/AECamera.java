package TelviNex;

/**
 * The camera looks along its world direction. Angles use 4096 for a full turn.
 */
public abstract class AECamera extends AELeafNode {

	public int width;
	public int height;
	public int fov;
	public int near;
	public int far;

	// inward normals of the side planes (x,z) and of the top and bottom planes (y,z), 4096 = 1.0
	private int sideX, sideZ, topY, topZ;

	/**
	 * Scratch vectors shared by all cameras and reused by every isInFrustum call.
	 */
	private static AEVector3D pos = new AEVector3D();
	private static AEVector3D dir = new AEVector3D();
	private static AEVector3D up = new AEVector3D();
	private static AEVector3D right = new AEVector3D();

	/**
	 * Always returns a V3Camera.
	 */
	public static AECamera create(int width, int height, int fov, int near, int far) {
		// Reorders the arguments to fov, near, far, width, height.
		return new V3Camera(fov, near, far, width, height);
	}

	public AECamera(int fov, int near, int far, int width, int height) {
		this.width = width;
		this.height = height;
		// width and height must be set first, as the side plane normal is derived from them.
		setPerspective(fov, near, far);
	}

	/**
	 * Planes and view limits stay 0 until setPerspective is called.
	 */
	public AECamera(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public AECamera(AECamera camera) {
		super(camera);
		width = camera.width;
		height = camera.height;
		setPerspective(camera.fov, camera.near, camera.far);
	}

	/**
	 * fov is the vertical view angle; the horizontal one follows from width and height.
	 */
	public void setPerspective(int fov, int near, int far) {
		this.fov = fov;
		this.near = near;
		this.far = far;
		// Top plane normal. fov 1024, a quarter turn, gives 2896 for both, about 0.707.
		topY = AEMath.cos(fov >> 1);
		topZ = AEMath.sin(fov >> 1);
		int max = AEMath.max(width, height);
		// The top normal is weighted by the aspect ratio, so the side half-angle tangent is
		// tan(fov/2)*width/height. A square view gives the top normal.
		AEVector3D side = new AEVector3D(topY * height / max, 0, topZ * width / max);
		side.normalize();
		sideX = side.x;
		sideZ = side.z;
	}

	/**
	 * 0 when the sphere is wholly outside, 1 when it is partly inside, 2 when wholly inside. Uses
	 * the world transform of the last update.
	 */
	public byte isInFrustum(AEBoundingSphere sphere) {
		// The centre relative to the camera, then measured along its right, up and direction axes.
		sphere.pos.sub(getWorldPosition(pos), pos);
		int x = pos.dot(getWorldRightVector(right));
		int y = pos.dot(getWorldUpVector(up));
		int z = pos.dot(getWorldDirection(dir));
		// Smallest signed distance of the centre to the six planes, positive inside.
		int d = AEMath.min(AEMath.min(z - near, far - z),
				AEMath.min(z * sideZ - AEMath.abs(x) * sideX, z * topZ - AEMath.abs(y) * topY) >> 12);
		// abs(x) and abs(y) test each pair of opposite planes at once, and the normal products
		// carry 12 fractional bits, hence the >> 12. With r 50: d -60 gives 0, d -30 or 20 gives
		// 1, d 60 gives 2.
		if (d < -sphere.r)
			return 0;
		return d < sphere.r ? (byte) 1 : (byte) 2;
	}

	public void prerender(AECamera camera, AERenderer renderer) {
	}

	public void prerenderNoCull(AECamera camera, AERenderer renderer) {
	}

}
