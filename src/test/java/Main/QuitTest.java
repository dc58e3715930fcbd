/*
 * Opens the main menu's Quit question and answers No, checking that the question closes while the
 * menu stays current and the MIDlet's destroyed flag stays false. It then answers Yes and checks
 * that the flag is set.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.Test;

import TelbeNia.grh;

import javax.microedition.midlet.MIDlet;

public class QuitTest {

    @Test
    public void quitAsksThenEndsTheMidlet() throws Exception {
        Game.play(Quit.class);
    }

    public static class Quit extends Scenario {
        void play() throws Exception {
            Game.mainMenu();
            Object menu = grh.modules[grh.M_MENU];
            Game.keys(new int[] {Game.UP, Game.SELECT});    // Quit, the question
            assertEquals(Boolean.TRUE, Game.get(menu, "showMsg"));
            Game.key(Game.SELECT);                          // No is the default
            assertEquals(Boolean.FALSE, Game.get(menu, "showMsg"));
            assertEquals(Boolean.FALSE, Game.get(grh.midlet, MIDlet.class, "destroyed"));
            assertSame(menu, Game.module());

            Game.keys(new int[] {Game.SELECT, Game.UP, Game.SELECT});   // Yes
            // The destroyed flag is read only after a half-second pause.
            Thread.sleep(500);
            assertEquals(Boolean.TRUE, Game.get(grh.midlet, MIDlet.class, "destroyed"));
        }
    }
}
