/*
 * Holds one static Graphics3D that meshes render through, and each new V3Device replaces it. bind,
 * flush and unbind swallow errors, and a failed bind releases the Graphics.
 */
package TelviNex;

import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

public class V3Device extends AEDevice {

	public static Graphics3D device;

	public V3Device() {
		device = new Graphics3D();
	}

	public void bind(Graphics g) {
		try {
			device.bind(g);
		} catch (Exception e) {
			device.release(g);
		}
	}

	public void flush() {
		try {
			device.flush();
		} catch (Exception e) {
		}
	}

	public void unbind(Graphics g) {
		try {
			device.release(g);
		} catch (Exception e) {
		}
	}

}
