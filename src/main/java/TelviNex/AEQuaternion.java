package TelviNex;

/**
 * A rotation as a unit quaternion, components in 12-bit fixed point (4096 = 1.0). AETransform
 * fills it and reads it.
 */
public class AEQuaternion {
	/**
	 * A unit quaternion has x*x+y*y+z*z+w*w = 4096*4096; the identity is w 4096.
	 */
	public int x;
	public int y;
	public int z;
	public int w;
}
