package TelbeNia;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.EmulatorContext;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * MicroEmulator's default device, which lcdui images need; no MIDlet runs.
 */
class Emulator {

    static void start() throws Exception {
        if (DeviceFactory.getDevice() != null)
            return;
        Field context = Headless.class.getDeclaredField("context");
        context.setAccessible(true);
        DeviceFactory.setDevice(DeviceImpl.create((EmulatorContext) context.get(new Headless()),
                Emulator.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    /**
     * A blank font laid out like MainCanvas' small one (cells 6 x 12), as font 0 when it is the
     * first. Outside MicroEmulator, java.lang.Class finds no resources, so no font file is read.
     */
    static void smallFont() throws Exception {
        start();
        AEFont.addFont(Image.createImage(15 * 6, 16 * 2 * 12), (byte) 2, 15, 16);
        AEFont.setFont((byte) 0);
    }
}
