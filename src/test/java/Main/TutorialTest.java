package Main;

import static org.junit.Assert.*;

import org.junit.Test;

import MimeVo.Fighter;
import MimeVo.GUI;
import TelbeNia.grh;

/**
 * The tutorial's nine lessons, the pause menu's skip, restart and select items, the lesson hint
 * and the d-pad blink timer.
 */
public class TutorialTest {

    // ModFight's states
    static final int PRE_FIGHT = 0, PAUSE = 3, COMMENT = 12, LESSON = 14, LESSON_OVER = 16, LESSON_HINT = 17, HINT = 18;

    @Test
    public void nineLessonsAdvanceOnTheirKeysAndThePauseMenuMovesBetweenThem() throws Exception {
        Game.play(Tutorial.class);
    }

    static int round() throws Exception {
        return Modes.fight("round");
    }

    /** Reads Proximo's comments (select) and closes a fame hint until the state is reached. */
    static void advance(final int state) throws Exception {
        // 20 s covers the comments, hints and loading between lessons.
        long end = System.currentTimeMillis() + 20000;
        // A state read during loading does not count as reached, and no key is sent until loading
        // is over.
        while (Game.loading() || Modes.state() != state) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out before state " + state);
            if (!Game.loading() && Modes.state() == COMMENT)
                Game.key(Game.SELECT);
            else if (!Game.loading() && Modes.state() == HINT)
                Game.key(Game.SOFT_LEFT);
            else if (!Game.loading() && Modes.state() == PRE_FIGHT && Modes.fight("intro_time") > 0)
                Fights.set("intro_time", 0);        // the 3 s before each lesson

            else
                Thread.sleep(20);
        }
    }

    /** Waits up to 5 s for the fighters; a lesson that did not pass is tried again. */
    static void until(Game.Condition c) throws Exception {
        // There is no assertion on timeout: the key is pressed anyway, and lesson() retries while
        // the state is still LESSON.
        long end = System.currentTimeMillis() + 5000;
        while (!c.holds() && System.currentTimeMillis() < end)
            Thread.sleep(5);
    }

    /** A pause menu item that asks first, answered Yes. */
    static void pauseItem(int item) throws Exception {
        Game.key(Game.SOFT_RIGHT);
        // The pause menu has to open on this key; keys sent to any other state would go astray.
        assertEquals(PAUSE, Modes.state());
        for (int i = 0; i < item; i++)
            Game.key(Game.DOWN);
        // Select opens the item's question, up moves from No to Yes, and select confirms.
        Game.keys(new int[] {Game.SELECT, Game.UP, Game.SELECT});
    }

    /** The keys each lesson asks for, pressed when the fighters allow them. */
    static void practise(int lesson) throws Exception {
        final Fighter p = Fights.player(), o = Fights.opponent();
        Game.Condition free = new Game.Condition() {
            public boolean holds() {
                // Each key is sent only while the player can move, or it may be ignored.
                return p.canMove();
            }
        };
        until(free);
        switch (lesson) {
        case 1: // step back, forward, circle both ways
            int[] moves = {Game.LEFT, Game.RIGHT, Game.UP, Game.DOWN};
            for (int i = 0; i < moves.length; i++) {
                Game.key(moves[i]);
                // The pause lets the move start, so the next wait does not return while canMove()
                // is still true from before the key.
                Thread.sleep(100);
                until(free);
            }
            break;
        case 2: // hit
            Game.key(Game.SELECT);
            break;
        case 3: // combo: select again while each hit lands
            Game.key(Game.SELECT);
            // Two more presses after the first make three hits, each waiting for the window the
            // condition describes.
            for (int i = 0; i < 2; i++) {
                until(new Game.Condition() {
                    public boolean holds() {
                        return (p.getCurrentAnim() == 5 || p.getCurrentAnim() == 7) && o.getCurrentAnim() == 18 && p.nextAttackPossible();
                    }
                });
                Game.key(Game.SELECT);
            }
            break;
        case 4: // heavy attack: * and select held
            // The star is held first and released last, with select pressed inside it.
            Modes.hold('*');
            Modes.hold(Game.SELECT);
            // Select stays held until the player's animation is 13, so the hold counts before it
            // is released.
            until(new Game.Condition() {
                public boolean holds() {
                    return p.getCurrentAnim() == 13;
                }
            });
            Modes.release(Game.SELECT);
            Modes.release('*');
            break;
        case 5: // fierce attack: * and right
        case 9: // cheer after a hit: * and up
            // Lesson 9 needs fame from a landed hit before the cheer can work.
            if (lesson == 9) {
                Game.key(Game.SELECT);
                until(new Game.Condition() {
                    public boolean holds() {
                        return p.canMove() && p.getFame() > 0;
                    }
                });
            }
            Modes.hold('*');
            Game.key(lesson == 5 ? Game.RIGHT : Game.UP);
            Modes.release('*');
            break;
        case 6: // special: * with down and left, then select in each slow motion window
            Modes.hold('*');
            Game.key(Game.DOWN);
            Game.key(Game.LEFT);
            Modes.release('*');
            for (int i = 0; i < 2; i++) {
                until(new Game.Condition() {
                    public boolean holds() {
                        // Each select waits for an open window and a result still at 0.
                        return p.specialContinuePossible() && p.getSpecialResult() == 0;
                    }
                });
                Game.key(Game.SELECT);
            }
            break;
        case 7: // block: left held while the opponent strikes
            Modes.hold(Game.LEFT);
            long blocked = System.currentTimeMillis() + 5000;
            // Left stays held until the lesson passes or 5 s go by, because the block needs the
            // opponent's strike.
            while (System.currentTimeMillis() < blocked && Modes.state() == LESSON)
                Thread.sleep(20);
            Modes.release(Game.LEFT);
            break;
        case 8: // stun: circle, then right while the opponent's attack misses
            Game.key(Game.DOWN);
            until(new Game.Condition() {
                public boolean holds() {
                    return (p.canMove() || p.animAbortPossible()) && (o.getCurrentAnim() == 4 || o.getCurrentAnim() == 5);
                }
            });
            Game.key(Game.RIGHT);
            break;
        }
    }

    /** Plays one lesson on its keys, tries again if the fighters were out of step. */
    static void lesson(int n) throws Exception {
        advance(LESSON);
        assertEquals(n, round());
        // At most three tries, and no more once the state leaves LESSON.
        for (int i = 0; i < 3 && Modes.state() == LESSON; i++) {
            practise(n);
            long end = System.currentTimeMillis() + 4000;
            // Gives the lesson 4 s to register, closing any hint that appears meanwhile.
            while (System.currentTimeMillis() < end && (Modes.state() == LESSON || Modes.state() == HINT))
                if (Modes.state() == HINT)
                    Game.key(Game.SOFT_LEFT);
                else
                    Thread.sleep(20);
        }
        advance(LESSON_OVER);
        // lesson_step is 2 after lessons 1 to 8 and 3 after the ninth.
        assertEquals(n < 9 ? 2 : 3, Modes.fight("lesson_step")); // the last lesson closes the tutorial
        Game.key(Game.SELECT);                                  // repeat? No
    }

    public static class Tutorial extends Scenario {
        void play() throws Exception {
            Game.mainMenu();
            // The key sequence on the About screen sets grh.cheat_disableAI.
            Game.keys(new int[] {Game.UP, Game.UP, Game.SELECT}); // About: the AI cheat
            Game.keys(new int[] {'7', '9', '4', '8', '2', '4', '2', '4', Game.SOFT_RIGHT});
            assertTrue(grh.cheat_disableAI);
            // Climbs back to item 0, Play, whichever item the About screen left selected.
            while (Fights.menu().getCurrentItem() != 0)
                Game.key(Game.UP);
            Game.key(Game.SELECT);                              // Play: the tutorial is offered
            Game.keys(new int[] {Game.UP, Game.SELECT});        // Yes
            Modes.waitForState(grh.M_FIGHT, COMMENT, 20000);
            assertEquals(4, grh.game_mode);
            assertEquals(1, round());
            assertEquals(-1, Modes.fight("lesson_step"));       // Proximo's welcome

            // Key 7 toggles the AI off; the toggle at the second lesson turns it back on, as the
            // DISABLE_AI check confirms.
            Game.key('7');                                      // the AI off: the next demo still plays
            // Pause item 5 skips a lesson: the round goes from 1 to 2.
            pauseItem(5);                                       // skip lesson
            advance(LESSON);
            assertEquals(2, round());
            Game.key('7');                                      // the AI on again
            assertEquals(Boolean.FALSE, Game.get(grh.modules[grh.M_FIGHT], "DISABLE_AI"));
            // Pause item 4 restarts it: back to the comment, still round 2.
            pauseItem(4);                                       // restart lesson
            advance(COMMENT);
            assertEquals(2, round());
            Game.key(Game.SOFT_RIGHT);                          // select lesson: the first
            for (int i = 0; i < 6; i++)
                Game.key(Game.DOWN);
            Game.keys(new int[] {Game.SELECT, Game.SELECT, Game.UP, Game.SELECT});
            advance(COMMENT);
            // Lesson selection can go back: the round is 1 again.
            assertEquals(1, round());

            // After 30 s without the moves Proximo gives a hint
            advance(LESSON);
            // Setting the timer to 30000 brings the hint without a 30 s wait.
            Fights.set("tutorial_time", 30000);
            Modes.waitForState(grh.M_FIGHT, LESSON_HINT, 2000);
            Object window = Game.get(grh.modules[grh.M_FIGHT], "choiceWindow");
            String[] lines = (String[]) Game.get(window, "lines");
            // The hint for lesson n is text 159 + n; the window splits it into lines, so only its
            // first line is compared, as a prefix.
            assertTrue(grh.gameText.getText(159 + round()).startsWith(lines[0]));
            Game.key(Game.SOFT_LEFT);
            assertEquals(LESSON, Modes.state());

            // The d-pad blinks in cycles of 12 ticks (lesson 6: 4) that start again on tick 0
            synchronized (grh.canvas) {
                // Ids 0 and 5 are lessons 1 and 6, the two cycle lengths.
                for (int id = 0; id <= 5; id += 5) {
                    GUI.resetTutorialTime();
                    // Draws in 50 ms steps through exactly one cycle, after which the timer must
                    // be back at 0.
                    for (int t = 0; t < (id == 5 ? 4 : 12) * GUI.TICK; t += 50)
                        GUI.drawTutorialDPad(id, 50);
                    assertEquals(Long.valueOf(0), Game.get(null, GUI.class, "tut_display_time"));
                }
            }

            // Each lesson checks that it comes up as the next round in turn.
            for (int n = 1; n <= 9; n++)
                lesson(n);
            Modes.waitForMenu();                                // after the last lesson
        }
    }
}
