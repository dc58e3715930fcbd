/*
 * Plays one arcade game by keys, reading results from grh and from the modules' private fields
 * through Fights and Game. It picks Easy and Mace, lands Mace's special with the AI off, wins the
 * first fight, saves and resumes it from the record store, then loses twice. The first loss pays
 * for a continue; the second ends in game over with the save gone. Each step waits for the module
 * or state it expects before sending more keys.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.Test;

import MimeVo.Fighter;
import TelbeNia.grh;

public class ArcadeTest {

    @Test
    public void arcadeFromNewGameToGameOver() throws Exception {
        Game.play(Arcade.class);
    }

    public static class Arcade extends Scenario {
        void play() throws Exception {
            Game.mainMenu();
            Fights.toDifficulty();
            // Normal is struck through while locked and Hard is not offered yet
            assertEquals(2, Fights.menu().getCurrentLength());
            Game.key(Game.DOWN);
            assertEquals(0, Fights.menu().getCurrentItem());
            Game.key(Game.SELECT);
            Game.waitForModule(grh.M_MENU, 20000);
            // Juba is locked and can't be picked
            Game.key(Game.RIGHT);
            Game.key(Game.RIGHT);
            Game.key(Game.SELECT);
            assertEquals(Fights.CHAR_SELECT, Fights.menuState());
            // Two LEFTs go back to Mace, the first pick that Fights.toVersus takes.
            Game.key(Game.LEFT);
            Game.key(Game.LEFT);
            Game.key(Game.SELECT);
            Game.waitForModule(grh.M_MENU, 20000);
            assertEquals(Fights.VERSUS, Fights.menuState());
            // Fights are counted from 0 in current_fight, so the first fight's opponent sits in
            // column 0 of row 0.
            assertEquals(grh.arcade_opponents[0][0], grh.opponent_id);
            grh.cheat_disableAI = true;
            Fights.toFight(true);

            // Mace's special: back off, then down and left with '*' held, fire in the window
            Game.key(Game.LEFT);
            Thread.sleep(600);
            Game.key(Game.LEFT);
            Thread.sleep(600);
            final Fighter player = Fights.player(), opponent = Fights.opponent();
            // '*' is only pressed here, not released, so it stays held while DOWN and LEFT go in
            // through Game.key.
            grh.canvas.keyPressed('*');
            Game.key(Game.DOWN);
            Game.key(Game.LEFT);
            grh.canvas.keyReleased('*');
            assertTrue(player.performsSpecial());
            // Waits up to 5 s for the moment a further press continues the special; the SELECT
            // after it is that press.
            Game.waitFor(new Game.Condition() {
                public boolean holds() {
                    return player.specialContinuePossible();
                }
            }, 5000);
            Game.key(Game.SELECT);
            assertTrue(player.getSpecialResult() != Fighter.SPECIAL_FAILED);
            Game.waitFor(new Game.Condition() {
                public boolean holds() {
                    return opponent.getHitPoints() < 100;
                }
            }, 10000);
            Game.key('7');

            // two won rounds win the fight, with the fighter's fame added to the total
            player.setFame(100, false);
            opponent.setHitPoints(0);
            Fights.afterWonRound();
            Fights.waitState(Fights.FIGHT, 15000);
            assertEquals(1, Fights.player().getWins());
            // The player and opponent are read again through Fights rather than from the locals,
            // so the calls reach what the module holds now.
            Fights.player().setFame(100, false);
            Fights.opponent().setHitPoints(0);
            Fights.afterWonRound();
            Game.waitForModule(grh.M_MENU, 20000);
            assertEquals(Fights.VERSUS, Fights.menuState());
            assertEquals(1, grh.current_fight);
            assertEquals(grh.arcade_opponents[0][1], grh.opponent_id);
            int fame = grh.total_fame;
            assertTrue(fame > 150);

            // leaving the versus screen asks first; a No stays, a Yes saves the game
            Game.key(Game.SOFT_RIGHT);
            Game.key(Game.SELECT);
            assertEquals(Fights.VERSUS, Fights.menuState());
            Game.key(Game.SOFT_RIGHT);
            Game.key(Game.UP);
            Game.key(Game.SELECT);
            Game.waitForModule(grh.M_MENU, 20000);
            assertEquals(0, Fights.menuState());

            // as after a restart, the resumed game comes from the record store
            grh.current_fight = 0;
            grh.total_fame = 0;
            Thread.sleep(600);
            Game.key(Game.SELECT);
            Game.key(Game.SELECT);
            assertEquals(Fights.MENU_RESUME, Fights.menu().getCurrentMenu());
            Game.key(Game.SELECT);
            Game.waitForModule(grh.M_MENU, 20000);
            assertEquals(Fights.VERSUS, Fights.menuState());
            assertEquals(1, grh.current_fight);
            assertEquals(fame, grh.total_fame);
            Fights.toFight(false);

            // a lost fight: the continue costs 150 fame and the fight starts again
            loseFight();
            Game.key(Game.SELECT);
            assertEquals(Fights.CONTINUE_DECISION, Fights.state());
            Game.key(Game.SELECT);
            // A continue costs 150 fame; for example, 230 fame leaves 80.
            final int left = fame - 150;
            Game.waitFor(new Game.Condition() {
                public boolean holds() {
                    return grh.total_fame == left;
                }
            }, 5000);
            // After the continue, the same fight starts over at round 1, and current_fight stays
            // 1.
            Game.key(Game.SELECT);
            assertEquals(Fights.CONTINUE, Fights.state());
            Fights.waitState(Fights.FIGHT, 20000);
            assertEquals(1, Game.getInt(Fights.fight(), "round"));
            assertEquals(1, grh.current_fight);

            // lost again and no continue: game over, back in the main menu, the save is gone
            loseFight();
            // SOFT_RIGHT declines the continue.
            Game.key(Game.SOFT_RIGHT);
            assertEquals(Fights.GAME_OVER, Fights.state());
            // Presses SELECT every 500 ms until the fight module is no longer current, rather than
            // a fixed number of times.
            while (Game.module() == Fights.fight()) {
                Game.key(Game.SELECT);
                Thread.sleep(500);
            }
            Game.waitForModule(grh.M_MENU, 20000);
            assertFalse(grh.loadLastGame(grh.MODE_ARCADE));
        }

        /**
         * Loses both rounds: in round i it zeroes the player's health and waits until the opponent
         * has i wins. waitState cuts the intro and outro between rounds. It returns once the
         * continue question shows.
         */
        static void loseFight() throws Exception {
            for (int i = 1; i <= 2; i++) {
                Fights.waitState(Fights.FIGHT, 15000);
                Fights.player().setHitPoints(0);
                final int wins = i;
                Game.waitFor(new Game.Condition() {
                    public boolean holds() throws Exception {
                        return Fights.opponent().getWins() == wins;
                    }
                }, 5000);
            }
            Fights.waitState(Fights.CONTINUE_QUESTION, 20000);
        }
    }
}
