/*
 * Changes each entry of the main menu's Options list and checks the matching grh field after each
 * key. It then backs out of the language list and afterwards picks French. Finally it overwrites
 * the fields in memory and calls loadSettings, so the asserts can only pass if the menu's values
 * were stored.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.Test;

import TelbeNia.grh;

public class OptionsTest {

    @Test
    public void optionsChangedInTheMenuAreKeptInTheRecordStore() throws Exception {
        Game.play(Options.class);
    }

    public static class Options extends Scenario {
        void play() throws Exception {
            Game.mainMenu();
            assertEquals(0, grh.volume);     // the sound question was answered No
            Game.keys(new int[] {Game.DOWN, Game.SELECT});                  // Options
            // Each SELECT raises the volume one level, so two presses from 0 give 2.
            Game.keys(new int[] {Game.SELECT, Game.SELECT});                // sound: 25%, 50%
            assertEquals(2, grh.volume);
            Game.keys(new int[] {Game.DOWN, Game.SELECT});                  // vibration on
            assertTrue(grh.vibration);
            // The time limit cycles on each SELECT, and two presses land on TIME_60.
            Game.keys(new int[] {Game.DOWN, Game.SELECT, Game.SELECT});     // time limit: off, 60 s
            assertEquals(grh.TIME_60, grh.time_limit);
            // Backing out of the language list keeps the language.
            Game.keys(new int[] {Game.DOWN, Game.SELECT, Game.DOWN, Game.DOWN, Game.DOWN, Game.SOFT_RIGHT});
            assertEquals(0, grh.lang);
            Game.keys(new int[] {Game.SELECT, Game.DOWN, Game.DOWN, Game.SELECT});   // Français
            // After the language is chosen, the test waits up to 20 s for the menu module to run
            // again.
            Game.waitForModule(grh.M_MENU, 20000);
            assertEquals(2, grh.lang);
            assertEquals(2, grh.gameText.getLanguage());
            // The menu ignores keys for about half a second after it starts, so the back keys
            // would otherwise be lost.
            Thread.sleep(600);
            Game.keys(new int[] {Game.SOFT_RIGHT, Game.SOFT_RIGHT});        // back to the main menu

            // What a restart reads back.
            grh.volume = 4;
            grh.vibration = false;
            grh.time_limit = grh.TIME_90;
            grh.lang = 0;
            // The asserts below expect the values chosen through the menu, not the ones just
            // written, so they come from the store.
            grh.loadSettings();
            assertEquals(2, grh.volume);
            assertTrue(grh.vibration);
            assertEquals(grh.TIME_60, grh.time_limit);
            assertEquals(2, grh.lang);
        }
    }
}
