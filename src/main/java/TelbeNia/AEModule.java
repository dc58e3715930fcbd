package TelbeNia;

/**
 * A screen of the game (title, menu, fight). AEModuleHandle runs one module at a time: it calls
 * onInitialize until it returns 0, then each frame onUpdate, onRender3D and onRender2D, and hands
 * on the keys as bits.
 */
public abstract class AEModule {

	/** Milliseconds since the last frame. */
	protected long elapsed_time;

	/** Milliseconds since the module finished initializing. */
	protected long ingame_time;

	/** The key bits held now. */
	protected int keystate;

	/**
	 * Runs one loading step and returns the number of steps left; 0 means ready.
	 */
	public abstract int onInitialize();

	public abstract void onRelease();

	public abstract boolean isInitialized();

	/**
	 * keystate already holds the key when this runs. key is usually one bit, two bits for 2, 4, 6
	 * and 8, and 0 for unmapped codes.
	 */
	public abstract void onKeyPress(int key);

	/**
	 * keystate already has the key's bits cleared.
	 */
	public abstract void onKeyRelease(int key);

	/**
	 * status_on holds the status bits just switched on, status_off those switched off again
	 * (2: the game was paused).
	 */
	public abstract void onStatusChange(long status_on, long status_off);

	public abstract void onUpdate();

	public abstract void onRender3D();

	public abstract void onRender2D();
}
