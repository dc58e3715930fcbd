package Main;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import TelbeNia.AEModule;
import TelbeNia.AEModuleHandle;
import TelbeNia.grh;

/**
 * The MIDlet running in MicroEmulator's Headless runner, in this JVM (one start per JVM: the
 * surefire forks keep each test class apart). A scenario runs in the MIDlet's class loader, so
 * it sees the game's own classes; keys go in through MainCanvas as the device sends them, results
 * are read from the game's own state.
 */
public class Game {

    /**
     * These are device codes for the game keys. Digits and '#' go in as their characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet, then runs the scenario beside it. */
    static void play(Class scenario) throws Exception {
        // An in-memory record store means every JVM starts with an empty store, a first start. The
        // screen is 240 by 320.
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "Main.MainMIDlet"});
        // The scenario is loaded by name through the MIDlet's loader. The Class it gets is another
        // than the one passed in, and it shares the game's static state in grh.
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        ((Runnable) loader.loadClass(scenario.getName()).newInstance()).run();
    }

    /** Waits for the title module. */
    static void start() throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // modules and handle stay null until the MIDlet has set them up.
                return grh.modules != null && grh.handle != null && module() == grh.modules[grh.M_TITLE] && !loading();
            }
        }, 20000);
    }

    /** First start in English, sound off, the intro skipped: the main menu, ready for keys. */
    static void mainMenu() throws Exception {
        Game.start();
        // SELECT takes the preselected language, then No to sound. '5' skips intro pages until the
        // title module is left.
        Game.key(Game.SELECT);
        Game.waitForModule(grh.M_TITLE, 5000);
        Game.key(Game.SELECT);
        while (Game.module() == grh.modules[grh.M_TITLE]) {
            Game.key('5');
            Thread.sleep(200);
        }
        Game.waitForModule(grh.M_MENU, 20000);
        Thread.sleep(600);               // the menu takes keys after 500 ms
    }

    /** A key pressed and released on the canvas, then a few frames. */
    static void key(int code) throws Exception {
        grh.canvas.keyPressed(code);
        // The key is held 40 ms, then 60 ms go by, so frames see both the press and the release.
        Thread.sleep(40);
        grh.canvas.keyReleased(code);
        Thread.sleep(60);
    }

    static void keys(int[] codes) throws Exception {
        for (int i = 0; i < codes.length; i++)
            key(codes[i]);
    }

    static void waitFor(Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The condition is tried at least once, even with a zero wait. A timeout throws
        // AssertionError, so JUnit reports a failure.
        while (!c.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Waits until the given module runs, initialized. */
    static void waitForModule(final int index, long ms) throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return module() == grh.modules[index] && !loading();
            }
        }, ms);
    }

    static AEModule module() throws Exception {
        // The field is declared on AEModuleHandle, so that class is named rather than the handle's
        // runtime class.
        return (AEModule) get(grh.handle, AEModuleHandle.class, "module");
    }

    static boolean loading() throws Exception {
        // A module counts as loading while a next module is queued or the current one is
        // initializing.
        return get(grh.handle, AEModuleHandle.class, "nextModule") != null
                || ((Boolean) get(grh.handle, AEModuleHandle.class, "initializing")).booleanValue();
    }

    /** A private field of the game's own objects. */
    static Object get(Object o, Class c, String name) throws Exception {
        // Only fields declared on c are found. Inherited ones need the declaring class, as with
        // AEModule's ingame_time.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object get(Object o, String name) throws Exception {
        return get(o, o.getClass(), name);
    }

    static int getInt(Object o, String name) throws Exception {
        // The value is read through Number, so any numeric field type works. A long is truncated.
        return ((Number) get(o, name)).intValue();
    }
}
