/*
 * Checks that TelviNex.ImgAdjust gives the same bytes and same-size images when a resource stream
 * delivers its data in two pieces. The test installs the default device, loads ImgAdjust through a
 * MIDlet class loader and reads a BMP's bytes and a PNG image with the plain loader. It then swaps
 * MIDletResourceLoader's loader for one that splits every stream and compares the results.
 */
package TelviNex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.Injected;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The loaders run as MicroEmulator runs them (see ResourcesTest), on MicroEmulator's default device
 * for the images.
 */
public class ImgAdjustTest {

	@Test
	public void loadersReadResourcesThatArriveInParts() throws Exception {
		// Headless keeps its context private, so reflection reads it from a new instance for
		// DeviceImpl.create.
		Field context = Headless.class.getDeclaredField("context");
		context.setAccessible(true);
		DeviceFactory.setDevice(DeviceImpl.create((EmulatorContext) context.get(new Headless()),
				ImgAdjustTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		final MIDletClassLoader loader = new MIDletClassLoader(ImgAdjustTest.class.getClassLoader());
		loader.addURL(ImgAdjust.class.getProtectionDomain().getCodeSource().getLocation());
		loader.disableClassPreporcessing(Injected.class);
		Class imgAdjust = loader.loadClass("TelviNex.ImgAdjust");
		Method bytes = imgAdjust.getMethod("getCypherBytes", String.class);
		Method image = imgAdjust.getMethod("getCypherImage", String.class);
		String bmp = "/data/textures/v3/arenas.bmp";
		String png = "/data/2d/240x320/arrow_menu.png";
		MIDletResourceLoader.classLoader = loader;
		// Reference results are taken with the unsplit loader, before the swap.
		byte[] whole = (byte[]) bytes.invoke(null, bmp);
		Image wholeImage = (Image) image.invoke(null, png);
		assertNotNull(wholeImage);
		// The first 64 bytes arrive first, so available() reports only those.
		MIDletResourceLoader.classLoader = new ClassLoader(loader) {
			public InputStream getResourceAsStream(String name) {
				try {
					InputStream in = loader.getResourceAsStream(name);
					byte[] head = new byte[64];
					// in.read(head) may return fewer than 64 bytes, and the ByteArrayInputStream
					// covers only those. SequenceInputStream then continues with the rest of in,
					// so the content is unchanged but arrives in two parts.
					return new SequenceInputStream(new ByteArrayInputStream(head, 0, in.read(head)), in);
				} catch (Exception e) {
					// A missing resource makes in null and the read throws; returning null here
					// matches what getResourceAsStream gives for a missing name.
					return null;
				}
			}
		};
		assertArrayEquals(whole, (byte[]) bytes.invoke(null, bmp));
		Image parts = (Image) image.invoke(null, png);
		assertNotNull(parts);
		assertEquals(wholeImage.getWidth(), parts.getWidth());
		assertEquals(wholeImage.getHeight(), parts.getHeight());
	}
}
