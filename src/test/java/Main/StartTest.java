package Main;

import static org.junit.Assert.*;

import org.junit.Test;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import MimeVo.Fighter;
import TelbeNia.AEModule;
import TelbeNia.SimpleMenu;
import TelbeNia.grh;

public class StartTest {

    /**
     * The timeout covers the whole first start, logos and intro included.
     */
    @Test(timeout = 60000)
    public void firstStartReachesTheMainMenuAndItsBackdropFight() throws Exception {
        Game.play(FirstStart.class);
    }

    /** A key as the device hands it over: through the display's event thread. */
    static void deviceKey(int code) throws Exception {
        // Keys sent through the Display's private accessor take the device's event thread, unlike
        // Game.key, which calls the canvas directly.
        Object accessor = Game.get(grh.display, Display.class, "accessor");
        String[] calls = {"keyPressed", "keyReleased"};
        for (int i = 0; i < calls.length; i++) {
            Method m = accessor.getClass().getMethod(calls[i], new Class[] {int.class});
            m.setAccessible(true);
            // Reflection takes the int boxed.
            m.invoke(accessor, new Object[] {new Integer(code)});
            Thread.sleep(50);
        }
    }

    public static class FirstStart extends Scenario {
        void play() throws Exception {
            Game.start();
            assertTrue(grh.first_start);
            Game.key('#');                   // a stray key leaves the language choice open
            assertSame(grh.modules[grh.M_TITLE], Game.module());
            // Three down and two up nets one row, item 1.
            int[] keys = {Game.DOWN, Game.DOWN, Game.DOWN, Game.UP, Game.UP};
            for (int i = 0; i < keys.length; i++)
                deviceKey(keys[i]);          // Deutsch
            // Device keys are handled on another thread, so the test waits for the menu to catch
            // up.
            Game.waitFor(new Game.Condition() {
                public boolean holds() throws Exception {
                    return ((SimpleMenu) Game.get(grh.modules[grh.M_TITLE], "menu")).getCurrentItem() == 1;
                }
            }, 2000);
            Game.key(Game.SELECT);
            Game.waitForModule(grh.M_TITLE, 5000);
            assertEquals(1, grh.lang);
            // The first-start flag is cleared once a language is chosen.
            assertFalse(grh.first_start);
            Game.key(Game.SELECT);           // sound: No is the default
            assertEquals(0, grh.volume);
            // Four logos, the quote and two intro pages, each left at once with 5 or select.
            final Object title = grh.modules[grh.M_TITLE];
            for (int page = 0; page < 7; page++) {
                final int next = page + 1;
                Thread.sleep(100);
                // '5' and SELECT alternate, so both are shown to leave a page.
                Game.key(page % 2 == 0 ? '5' : Game.SELECT);
                Game.waitFor(new Game.Condition() {
                    public boolean holds() throws Exception {
                        // The page number must have grown by at least one.
                        return Game.getInt(title, "splash_number") >= next;
                    }
                }, 1500);
            }
            Game.waitForModule(grh.M_MENU, 10000);

            // The backdrop fight: two AI fighters that move and act while the menu runs.
            Object menu = grh.modules[grh.M_MENU];
            Fighter player = (Fighter) Game.get(menu, "player");
            Fighter opponent = (Fighter) Game.get(menu, "opponent");
            assertNotNull(Game.get(menu, "fighterAI"));
            String before = state(player) + state(opponent);
            long time = ((Long) Game.get(menu, AEModule.class, "ingame_time")).longValue();
            Thread.sleep(3000);
            // More than 2 of the 3 s must have passed in game time: the menu keeps running.
            assertTrue(((Long) Game.get(menu, AEModule.class, "ingame_time")).longValue() > time + 2000);
            // Some animation, position or turn must have changed on either fighter.
            assertFalse(before.equals(state(player) + state(opponent)));
        }

        static String state(Fighter f) {
            return f.getCurrentAnim() + " " + f.getFutureX() + " " + f.getFutureZ() + " " + f.getRotationY() + ";";
        }
    }
}
