package TelviNex;

/**
 * The arrays are the particle system's own, so writing them moves and resizes the particles.
 */
public interface AEParticleAccess {

	/**
	 * Implementations return their own arrays, not copies, as writes must reach the particles.
	 */
	public int[] getColors();
	public int[] getPositions();
	public int[] getSizes();
}
