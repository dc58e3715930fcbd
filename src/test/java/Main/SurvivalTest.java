package Main;

import static org.junit.Assert.*;

import org.junit.Test;

import TelbeNia.grh;

/**
 * Three linked runs: an arcade fight, then a survival run that carries health, survives a quit and
 * a resume, and ends in a loss that sets the record.
 */
public class SurvivalTest {

    // ModFight's states
    static final int PRE_FIGHT = 0, FIGHT = 2, PAUSE = 3, SURVIVAL_OVER = 9, ADD_FAME = 10, HINT = 18;

    @Test
    public void fightsInARowCarryHealthKeepTheRecordAndResume() throws Exception {
        Game.play(Survival.class);
    }

    /** The opponent falls; a hint on the way is closed. Stops at the fame count-up. */
    static void winRound() throws Exception {
        // Starts from FIGHT so the opponent's health is only zeroed once the fight is live.
        Modes.waitForState(grh.M_FIGHT, FIGHT, 10000);
        Fights.opponent().setHitPoints(0);
        // The win plays out over several seconds, so this polls for up to 15 s.
        long end = System.currentTimeMillis() + 15000;
        // Stops in ADD_FAME without pressing anything, so the caller decides what the select after
        // the count-up leads to.
        while (Modes.state() != ADD_FAME) {
            assertTrue(System.currentTimeMillis() < end);
            // A hint between the fall and the count-up would stall the loop unless soft left
            // closes it.
            if (Modes.state() == HINT)
                Game.key(Game.SOFT_LEFT);
            Thread.sleep(20);
        }
    }

    public static class Survival extends Scenario {
        void play() throws Exception {
            Game.mainMenu();
            Game.key(Game.SELECT);                              // Play: the tutorial is offered
            Game.keys(new int[] {Game.DOWN, Game.SELECT});      // No: on to the game modes

            // An arcade fight won and left on the next versus screen
            Game.keys(new int[] {Game.SELECT, Game.SELECT});    // Arcade, Easy
            // Menu state 1 is character select and 4 the versus screen, as the later steps name
            // them.
            Modes.waitForState(grh.M_MENU, 1, 10000);
            Game.key(Game.SELECT);
            Modes.waitForState(grh.M_MENU, 4, 10000);
            Game.key(Game.SELECT);
            // Two won rounds end the arcade fight, and each select leaves a fame count-up.
            for (int i = 0; i < 2; i++) {
                winRound();
                Game.key(Game.SELECT);
            }
            // The arcade run moves on to the next opponent, so survival below has to start from
            // its own first opponent, whatever opponent_id holds.
            Modes.waitForState(grh.M_MENU, 4, 20000);
            Game.keys(new int[] {Game.SOFT_RIGHT, Game.UP, Game.SELECT});
            Modes.waitForMenu();

            Game.key(Game.SELECT);                              // Play
            Game.keys(new int[] {Game.DOWN, Game.SELECT});      // Survival, nothing saved yet
            Modes.waitForState(grh.M_MENU, 1, 10000);           // character select
            Game.key(Game.SELECT);                              // Mace
            Modes.waitForState(grh.M_FIGHT, PRE_FIGHT, 20000);
            // Survival runs as game mode 1.
            assertEquals(1, grh.game_mode);
            assertEquals(1, grh.opponent_id);                   // Mace skips himself
            assertEquals(100, Fights.player().getHitPoints());
            assertEquals(1, Modes.fight("round"));              // counted from the first opponent

            // The first opponent falls, the player has lost 40 on the way
            Modes.waitForState(grh.M_FIGHT, FIGHT, 10000);
            // 60 of 100 stands for the 40 lost, set only once the fight is live.
            Fights.player().setHitPoints(60);
            winRound();
            // Read after the win rather than taken as 60, so the next check compares with what the
            // round left.
            int hp = Fights.player().getHitPoints();
            Game.key(Game.SELECT);
            Modes.waitForState(grh.M_FIGHT, PRE_FIGHT, 20000);
            assertEquals(2, grh.opponent_id);
            assertEquals(2, Modes.fight("round"));
            assertEquals(hp, Fights.player().getHitPoints());    // health carried over
            // Only the player's health carries over; each new opponent starts at 100.
            assertEquals(100, Fights.opponent().getHitPoints());

            // Quit in the second fight; the run is kept
            Modes.waitForState(grh.M_FIGHT, FIGHT, 10000);
            // Soft right opens the pause menu; the state check makes sure it opened before keys
            // are sent into it.
            Game.key(Game.SOFT_RIGHT);
            Modes.waitForState(grh.M_FIGHT, PAUSE, 2000);
            // Read at the pause, so the resumed fight must restore exactly this value.
            hp = Fights.player().getHitPoints();
            // Four downs reach the fifth pause item; up and select then answer Yes to its
            // question.
            Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT, Game.UP, Game.SELECT});
            Modes.waitForMenu();

            Game.key(Game.SELECT);                              // Play
            Game.keys(new int[] {Game.DOWN, Game.SELECT});      // Survival: resume or new game
            // Select opens the new-game question, and the second select answers No, since the
            // question starts on No.
            Game.keys(new int[] {Game.DOWN, Game.SELECT, Game.SELECT}); // new game? No
            // Answering No must leave menu 11 on item 1, not start a new run.
            assertEquals(11, Fights.menu().getCurrentMenu());   // still the resume list
            assertEquals(1, Fights.menu().getCurrentItem());
            Game.keys(new int[] {Game.UP, Game.SELECT});        // Resume
            Modes.waitForState(grh.M_FIGHT, PRE_FIGHT, 20000);
            assertEquals(2, grh.opponent_id);
            assertEquals(2, Modes.fight("round"));
            assertEquals(hp, Fights.player().getHitPoints());

            // Beaten in the second fight: one opponent defeated is the record
            Modes.waitForState(grh.M_FIGHT, FIGHT, 10000);
            // Zero health in the second fight ends the run as a loss.
            Fights.player().setHitPoints(0);
            Modes.waitForState(grh.M_FIGHT, SURVIVAL_OVER, 15000);
            // Only the first opponent was beaten, so the record is 1, not the round number 2 that
            // was reached.
            assertEquals(1, grh.survival_records[0][0]);
            Game.key(Game.SELECT);
            Modes.waitForMenu();
            // The lost run leaves no save to resume for mode 1.
            assertFalse(grh.loadLastGame(1));                   // nothing left to resume
        }
    }
}
