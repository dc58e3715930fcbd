/*
 * Drives the About screen of the main menu by keys and checks the cheat codes typed there. A
 * partial code is kept in the menu's cheatCode field, a wrong digit empties it, and each complete
 * code sets its flags in grh.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.Test;

import TelbeNia.ScrollTextBox;
import TelbeNia.grh;

public class AboutTest {

    @Test
    public void cheatCodesTypedOnTheAboutScreen() throws Exception {
        Game.play(About.class);
    }

    /**
     * Each character goes in as its own key code, so '2' is sent as the character code, not as the
     * number 2.
     */
    static void type(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++)
            Game.key(digits.charAt(i));
    }

    public static class About extends Scenario {
        void play() throws Exception {
            Game.mainMenu();
            Object menu = grh.modules[grh.M_MENU];
            Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT});   // About
            // The About screen is recognized by its text box title matching game text entry 3.
            assertEquals(grh.gameText.getText(3), Game.get(Game.get(menu, "textBox"), ScrollTextBox.class, "title"));

            type("242");
            assertEquals("242", Game.get(menu, "cheatCode"));
            type("9");                       // a wrong digit clears the entry
            assertEquals("", Game.get(menu, "cheatCode"));

            type("24267466");                // all unlocked
            assertTrue(grh.cheat_unlock);
            assertEquals(8, grh.unlocked_character);
            assertEquals(2, grh.unlocked_difficulty);
            // After the unlock code, waits until the menu runs again and stops loading, then gives
            // it the time it needs before taking keys.
            Game.waitForModule(grh.M_MENU, 20000);
            Thread.sleep(600);
            Game.key(Game.SELECT);           // closes the unlock notice

            type("4523487");
            assertTrue(grh.cheat_fight);
            assertFalse(grh.cheat_disableAI);
            type("79482424");
            assertTrue(grh.cheat_disableAI);
        }
    }
}
