package TelbeNia;

import Main.MainCanvas;

/**
 * Runs one AEModule at a time for MainCanvas: switches modules, initializes the new one step by
 * step behind the loading screen, times its frames and hands it the keys as bits.
 */
public class AEModuleHandle {

	/** Status bit of a paused game. */
	private static final long STATUS_PAUSED = 2;

	/** Failures that Sound appends here. */
	public String error = "";

	private MainCanvas canvas;
	private AELoadingScreen loadingScreen;

	private AEModule module;
	/** The module setModule asked for: it takes over at the next process(), not mid-frame. */
	private AEModule nextModule;
	private boolean initializing;

	private long lastTime;
	private int keystate;
	private boolean paused;

	public AEModuleHandle(MainCanvas canvas, AELoadingScreen loadingScreen) {
		this.canvas = canvas;
		this.loadingScreen = loadingScreen;
	}

	/**
	 * At the next process() the current module is released and this one initialized. Setting
	 * the current module again initializes it again.
	 */
	public void setModule(AEModule module) {
		nextModule = module;
	}

	/**
	 * One frame: during initialization one onInitialize step behind the loading screen,
	 * afterwards the times, onUpdate, onRender3D and onRender2D.
	 */
	public void process() {
		if (nextModule != null) {
			if (module != null)
				module.onRelease();
			module = nextModule;
			nextModule = null;
			// Keys held during the switch stay held for the new module.
			module.keystate = keystate;
			initializing = true;
		}

		if (initializing) {
			loadingScreen.draw();
			if (module.onInitialize() == 0) {
				initializing = false;
				module.ingame_time = 0;
				// Restarting the clock here keeps the loading time out of the first elapsed_time.
				lastTime = System.currentTimeMillis();
			}
			// Nothing updates or renders, and the pause is not checked, until initialization
			// finishes.
			return;
		}

		// The pause ends once the canvas is on the display again.
		if (paused && canvas.isShown()) {
			paused = false;
			module.onStatusChange(0, STATUS_PAUSED);
		}

		long time = System.currentTimeMillis();
		// Wall time, so it includes any gap between process() calls.
		module.elapsed_time = time - lastTime;
		module.ingame_time += module.elapsed_time;
		lastTime = time;

		module.onUpdate();
		module.onRender3D();
		module.onRender2D();
	}

	public void pause() {
		paused = true;
		// pause and the key handlers need a current module, which exists only after process() has
		// run once since the first setModule.
		module.onStatusChange(STATUS_PAUSED, 0);
	}

	public void onKeyPress(int keyCode) {
		int key = getKey(keyCode);
		keystate |= key;
		module.keystate = keystate;
		module.onKeyPress(key);
	}

	public void onKeyRelease(int keyCode) {
		int key = getKey(keyCode);
		// Releasing 2 clears the up bit too, even while the up arrow is still held. The same goes
		// for 4, 6, 8 and their arrows, and for 5 and select.
		keystate &= ~key;
		module.keystate = keystate;
		module.onKeyRelease(key);
	}

	/**
	 * The module's key bit for a device key code: the arrows, select and the soft keys come as
	 * negative codes, the digits, '*' and '#' as their characters. The digits 2, 4, 6 and 8 also
	 * carry the bit of their arrow, 5 is select.
	 */
	private static int getKey(int keyCode) {
		switch (keyCode) {
		case -1: return 0x8000;			// up
		case -2: return 0x10000;		// down
		case -3: return 0x2000;			// left
		case -4: return 0x4000;			// right
		case -5: return 0x1000;			// select
		case -6: return 0x20000;		// left soft key
		case -7: return 0x40000;		// right soft key
		case -8: return 0x400000;		// clear
		case '0': return 0x1;
		case '1': return 0x2;
		case '2': return 0x8000 | 0x4;
		case '3': return 0x8;
		case '4': return 0x2000 | 0x10;
		case '5': return 0x1000;
		case '6': return 0x4000 | 0x40;
		case '7': return 0x80;
		case '8': return 0x10000 | 0x100;
		case '9': return 0x200;
		case '*': return 0x400;
		case '#': return 0x800;
		}
		// Unknown codes give 0: no bit changes, but the module is still called.
		return 0;
	}
}
