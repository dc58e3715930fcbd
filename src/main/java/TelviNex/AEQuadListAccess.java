package TelviNex;

/**
 * Both arrays are passed per quad; the implementing class defines their layout.
 */
public interface AEQuadListAccess {

	public void setColor(int color);
	public void setUseColor(boolean useColor);
	/**
	 * Array lengths and order must match the implementing class's layout.
	 */
	public void set(int positions[], int attributes[]);
}
