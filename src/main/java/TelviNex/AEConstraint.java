package TelviNex;

/**
 * Run by AEScene between its two transform passes.
 */
public abstract class AEConstraint {

	/**
	 * isActive reports this flag; nothing here changes it.
	 */
	public boolean active = true;

	public boolean isActive() {
		return active;
	}

	public abstract void update();

}
