/*
 * Installs MicroEmulator's default J2SE device, once per JVM, so tests can build lcdui images
 * without a running MIDlet. Once a device is set, later calls return at the first check.
 */
package TelbeNia;

import java.lang.reflect.Field;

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
        // Headless keeps its emulator context in a private field, so reflection reads it from a
        // new instance for DeviceImpl.create.
        Field context = Headless.class.getDeclaredField("context");
        context.setAccessible(true);
        DeviceFactory.setDevice(DeviceImpl.create((EmulatorContext) context.get(new Headless()),
                Emulator.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }
}
