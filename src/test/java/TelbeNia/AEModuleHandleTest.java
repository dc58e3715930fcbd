/*
 * Drives AEModuleHandle with a stub module that records its loading steps, updates, release and
 * the last key codes it receives. One test steps a module through loading, into its first update,
 * then switches to a second module. The other sends the device's key codes through the handle and
 * checks the bit values the module gets in its callbacks and in keystate.
 */
package TelbeNia;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class AEModuleHandleTest {

    /** Takes `steps` loading steps and records what reaches it. */
    static class Module extends AEModule {
        int steps;
        int updates;
        boolean released;
        int pressed, released_key;

        Module(int steps) { this.steps = steps; }
        /**
         * The assert fails if the handle updates the module before loading has finished; the
         * returned value counts the steps still left.
         */
        public int onInitialize() { assertEquals(0, updates); return --steps; }
        public void onRelease() { released = true; }
        public boolean isInitialized() { return steps == 0; }
        public void onKeyPress(int key) { pressed = key; }
        public void onKeyRelease(int key) { released_key = key; }
        public void onStatusChange(long status_on, long status_off) { }
        public void onUpdate() { updates++; }
        public void onRender3D() { }
        public void onRender2D() { }
    }

    @BeforeClass
    public static void screen() throws Exception {
        // The loading screen draws into grh.g.
        Emulator.start();
        // A 240 by 320 image gives the loading screen a surface to draw on without a real display.
        grh.g = Image.createImage(240, 320).getGraphics();
        grh.w = 240;
        grh.h = 320;
    }

    private static AEModuleHandle run(Module module) {
        AEModuleHandle handle = new AEModuleHandle(null, new AELoadingScreen());
        handle.setModule(module);
        return handle;
    }

    @Test
    public void initializesAModuleStepByStepBeforeItsFirstUpdate() {
        Module module = new Module(3);
        AEModuleHandle handle = run(module);
        // With three steps, the first three calls each take one loading step (3 to 2 to 1 to 0),
        // and the fourth call is the first update.
        handle.process();
        handle.process();
        assertEquals(1, module.steps);
        // The call that takes the last loading step does not also update the module.
        handle.process();
        assertEquals(0, module.updates);
        handle.process();
        assertEquals(1, module.updates);

        // The next module takes over at the next frame: the current one is released first.
        Module next = new Module(2);
        handle.setModule(next);
        // setModule only queues the switch; the old module stays unreleased until the next process
        // call.
        assertFalse(module.released);
        handle.process();
        assertTrue(module.released);
        // That same call releases the old module and takes the new one's first loading step (2 to
        // 1), and the old module gets no further update.
        assertEquals(1, next.steps);
        assertEquals(1, module.updates);
    }

    @Test
    public void keyCodesReachTheModuleAsBits() {
        Module module = new Module(1);
        AEModuleHandle handle = run(module);
        handle.process();
        // In the bit table, digit 5 maps to the same bit as -5. Digits 2, 4, 6 and 8 include the
        // bits of -1, -3, -4 and -2 respectively, plus one bit of their own.
        int[] codes = {-1, -2, -3, -4, -5, -6, -7, -8, '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#'};
        int[] bits = {0x8000, 0x10000, 0x2000, 0x4000, 0x1000, 0x20000, 0x40000, 0x400000,
                0x1, 0x2, 0x8004, 0x8, 0x2010, 0x1000, 0x4040, 0x80, 0x10100, 0x200, 0x400, 0x800};
        for (int i = 0; i < codes.length; i++) {
            handle.onKeyPress(codes[i]);
            assertEquals(bits[i], module.pressed);
            assertEquals(bits[i], module.keystate);
            handle.onKeyRelease(codes[i]);
            assertEquals(bits[i], module.released_key);
            // Releasing the key clears its bit, and with no other key held keystate returns to 0.
            assertEquals(0, module.keystate);
        }
        // Held keys add up in keystate.
        handle.onKeyPress('5');
        handle.onKeyPress(-3);
        // 0x1000 for '5' OR 0x2000 for -3 gives 0x3000.
        assertEquals(0x1000 | 0x2000, module.keystate);
    }
}
