package Main;

import static org.junit.Assert.*;

import org.junit.Test;

import TelbeNia.grh;

/**
 * Training: locked choices are refused, the opponent picked on the versus screen is the one
 * fought, and two won rounds lead back to character select.
 */
public class TrainingTest {

    // ModFight's states
    static final int PRE_FIGHT = 0, FIGHT = 2, ADD_FAME = 10, HINT = 18;

    @Test
    public void difficultyCharacterAndOpponentLeadToTheFight() throws Exception {
        Game.play(Training.class);
    }

    public static class Training extends Scenario {
        void play() throws Exception {
            Game.mainMenu();
            // Set so that the opponent checked below comes from the versus screen's choice, not a
            // leftover id.
            grh.opponent_id = -1;                               // as another mode's run leaves it
            Game.key(Game.SELECT);                              // Play: the tutorial is offered
            Game.keys(new int[] {Game.DOWN, Game.SELECT});      // No: on to the game modes
            Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.SELECT}); // Training: difficulty
            // Down on a locked entry must leave the cursor on item 0.
            Game.key(Game.DOWN);                                // Normal is still locked
            assertEquals(0, Fights.menu().getCurrentItem());
            Game.key(Game.SELECT);                              // Easy
            Modes.waitForState(grh.M_MENU, 1, 10000);           // character select
            assertEquals(0, grh.difficulty);
            Game.keys(new int[] {Game.RIGHT, Game.RIGHT, Game.SELECT}); // Juba is locked
            // Select on a locked character leaves character select in state 1.
            assertEquals(1, Modes.state());
            // Two rights and one left lead from Mace to Amazon, the character with ID 1.
            Game.keys(new int[] {Game.LEFT, Game.SELECT});      // Amazon
            Modes.waitForState(grh.M_MENU, 4, 10000);           // versus: the opponent is chosen here
            // On the versus screen two rights from character 0 give opponent 2, the ID asserted
            // below.
            Game.keys(new int[] {Game.RIGHT, Game.RIGHT, Game.SELECT});
            Modes.waitForState(grh.M_FIGHT, PRE_FIGHT, 20000);
            assertEquals(2, grh.game_mode);
            assertEquals(1, Fights.player().getID());
            assertEquals(2, Fights.opponent().getID());         // two steps on from character 0

            // Two won rounds end the fight and return to character select
            Modes.waitForState(grh.M_FIGHT, FIGHT, 10000);
            Fights.opponent().setHitPoints(0);
            // The hint comes only after the first won round, so it is waited for here and not in
            // the second round.
            Modes.waitForState(grh.M_FIGHT, HINT, 5000);        // the first won round explains itself
            Game.key(Game.SOFT_LEFT);
            Modes.waitForState(grh.M_FIGHT, ADD_FAME, 15000);
            Game.key(Game.SELECT);
            Modes.waitForState(grh.M_FIGHT, PRE_FIGHT, 5000);
            // One round won, and the fight goes on to the next round.
            assertEquals(1, Fights.player().getWins());
            Modes.waitForState(grh.M_FIGHT, FIGHT, 10000);
            Fights.opponent().setHitPoints(0);
            // The second win ends the fight with no further key, straight back to character
            // select.
            Modes.waitForState(grh.M_MENU, 1, 20000);
        }
    }
}
