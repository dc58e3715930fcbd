package Main;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class DeviceKeysTest {

    /** Keys as the device sends them, on its event thread, while the game draws: the frames go on. */
    @Test
    public void keysFromTheDeviceLeaveTheGameRunning() throws Exception {
        Game.play(Title.class);
        DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        for (int i = 0; i < 20; i++) {
            display.keyPressed(Game.DOWN);
            display.keyReleased(Game.DOWN);
            Thread.sleep(20);
        }
        Object time = ingameTime();
        Thread.sleep(500);
        assertNotEquals(time, ingameTime());
    }

    /** The module's time, read in the MIDlet's class loader. */
    static Object ingameTime() throws Exception {
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        Object handle = Game.get(null, loader.loadClass("TelbeNia.grh"), "handle");
        Object module = Game.get(handle, loader.loadClass("TelbeNia.AEModuleHandle"), "module");
        return Game.get(module, loader.loadClass("TelbeNia.AEModule"), "ingame_time");
    }

    public static class Title extends Scenario {
        void play() throws Exception {
            Game.start();
        }
    }
}
