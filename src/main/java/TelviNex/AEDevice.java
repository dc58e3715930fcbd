/*
 * Abstract drawing target bound to a Graphics; AERenderer calls flush after drawing each of its
 * layers.
 */
package TelviNex;

import javax.microedition.lcdui.Graphics;

public abstract class AEDevice {

	/**
	 * Always returns a V3Device.
	 */
	public static AEDevice create() {
		return new V3Device();
	}

	public abstract void bind(Graphics g);
	public abstract void flush();
	public abstract void unbind(Graphics g);

}
