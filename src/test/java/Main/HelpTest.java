/*
 * Plays from the main menu into Help and checks three things. First it opens Instructions and
 * checks that the text scrolls one row per key and stops at the last row. It then checks that the
 * rows end within one row of the box's bottom margin. Next it opens Controls and checks that the
 * scroll starts at the top again. Last it chooses Tutorial and waits for the fight module in
 * tutorial mode. The helper `opened` polls the box's ease animation, so every check runs only
 * after the box has finished opening.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.Test;

import TelviNex.AEEaseInOut;

import TelbeNia.ScrollTextBox;
import TelbeNia.grh;

public class HelpTest {

    @Test
    public void helpTextsScrollAndTheTutorialStarts() throws Exception {
        Game.play(Help.class);
    }

    /** Waits until the text box has opened to its full height. */
    static void opened(final ScrollTextBox box) throws Exception {
        Game.waitFor(new Game.Condition() {
            public boolean holds() throws Exception {
                // The box counts as open once the eased value reaches half of boxH; the poll gives
                // up after 5000 ms.
                return ((AEEaseInOut) Game.get(box, "ease")).getValue() == Game.getInt(box, "boxH") / 2;
            }
        }, 5000);
    }

    public static class Help extends Scenario {
        void play() throws Exception {
            Game.mainMenu();
            ScrollTextBox box = (ScrollTextBox) Game.get(grh.modules[grh.M_MENU], "textBox");
            Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.SELECT});      // Help
            Game.key(Game.SELECT);                                          // Instructions
            opened(box);
            assertEquals(grh.gameText.getText(24), Game.get(box, "title"));
            Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.UP});          // a row on a key
            // Two rows down and one back leaves the text one row down, so each key moves it 12
            // pixels: 0, -12, -24, then back to -12.
            assertEquals(-12, Game.getInt(box, "currentY"));
            // Twenty presses are more than the text needs, so the extra presses show that
            // scrolling is clamped.
            for (int i = 0; i < 20; i++)                                    // stops at the last row
                Game.key(Game.DOWN);
            // The clamp is h minus linesHeight, and further DOWN keys leave currentY there.
            assertEquals(Game.getInt(box, "h") - Game.getInt(box, "linesHeight"), Game.getInt(box, "currentY"));
            // The centred box shows rows down to its bottom margin, short of it by less than a row.
            int bottom = Game.getInt(box, "boxY") + Game.getInt(box, "boxH") - 12;
            // The check accepts any end in the range from bottom minus 11 up to bottom; for a
            // bottom of 300 that is 289 to 300.
            int end = Game.getInt(box, "textStartY") + Game.getInt(box, "h");
            assertTrue("rows end at " + end + ", the box at " + bottom, end <= bottom && end > bottom - 12);

            Game.keys(new int[] {Game.SOFT_RIGHT, Game.DOWN, Game.SELECT}); // Controls
            opened(box);
            assertEquals(grh.gameText.getText(22), Game.get(box, "title"));
            // A newly opened text starts at currentY 0 even though the previous one was scrolled.
            assertEquals(0, Game.getInt(box, "currentY"));
            Game.key(Game.DOWN);
            assertEquals(-12, Game.getInt(box, "currentY"));

            Game.keys(new int[] {Game.SOFT_RIGHT, Game.DOWN, Game.SELECT}); // Tutorial
            Game.waitForModule(grh.M_FIGHT, 30000);
            assertEquals(grh.MODE_TUTORIAL, grh.game_mode);
            // By the time the fight module runs in tutorial mode, the start_turorial flag is no
            // longer set.
            assertFalse(grh.start_turorial);
        }
    }
}
