package Main;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

import MimeVo.Fighter;
import MimeVo.FighterFigure;
import TelbeNia.grh;

/**
 * The rules a fight rests on, in the last fight of an arcade series (reached with the fight
 * cheat on the versus screen), the AI switched off by its cheat key. Calls into the fighters are
 * made under the canvas lock, between two frames.
 */
public class FightRulesTest {

    @Test
    public void hitsBlocksRoundEndsAndTheWonSeries() throws Exception {
        // The class goes in, not an instance, so that Game.play can load the scenario again
        // through the MIDlet's class loader.
        Game.play(Rules.class);
    }

    public static class Rules extends Scenario {
        void play() throws Exception {
            Game.mainMenu();
            Fights.toDifficulty();
            Fights.toVersus();
            // Both cheat flags are set before LEFT on the versus screen. With cheat_fight on, LEFT
            // goes to the last fight of the series, index 4.
            grh.cheat_fight = true;
            grh.cheat_disableAI = true;
            Game.key(Game.LEFT);
            assertEquals(4, grh.current_fight);
            assertEquals(grh.arcade_opponents[0][4], grh.opponent_id);
            Fights.toFight(true);
            // Both fighters are read once, after the round runs, and stay final for the conditions
            // below.
            final Fighter player = Fights.player(), opponent = Fights.opponent();

            // a camera path holds each value up to the last comma, whatever follows it; one that
            // doesn't parse is no path
            Method read = ModFight.class.getDeclaredMethod("readCamPositions", String.class);
            // readCamPositions is private, so it is found with getDeclaredMethod and opened here.
            read.setAccessible(true);
            // Calls into the fight are made under the canvas lock, so they land between two
            // frames.
            synchronized (grh.canvas) {
                assertArrayEquals(new int[] {10, -20, 30}, (int[]) read.invoke(Fights.fight(), "/test/cam_newline.txt"));
                assertNull(read.invoke(Fights.fight(), "/test/cam_broken.txt"));
            }

            // a hit costs health only once the attack reaches its hit frame, and earns fame
            int hitFrame = FighterFigure.anim_info[0][FighterFigure.ANIM_FIRST_ATTACK][2];
            attack(player, opponent);
            assertTrue(player.figure.getFrame() >= hitFrame);
            assertTrue(player.getFame() > 0);

            // a held block stops the opponent's attack
            Thread.sleep(1500);
            // LEFT stays pressed until the blocked animation shows, and is released only after
            // that.
            grh.canvas.keyPressed(Game.LEFT);
            Game.waitFor(new Game.Condition() {
                public boolean holds() {
                    return player.isBlocking();
                }
            }, 2000);
            synchronized (grh.canvas) {
                // With the AI off, the opponent attacks only when called directly. True means the
                // attack started.
                assertTrue(opponent.performAttack(false, false, false));
            }
            Game.waitFor(new Game.Condition() {
                public boolean holds() {
                    return opponent.getCurrentAnim() == FighterFigure.ANIM_BEING_BLOCKED;
                }
            }, 3000);
            grh.canvas.keyReleased(Game.LEFT);
            // The player blocked, so health is still the full 100.
            assertEquals(100, player.getHitPoints());

            // time up: the fighter with more health wins the round
            synchronized (grh.canvas) {
                // This is set under the lock, so the timer runs out at the next frame. The player
                // is untouched and has more health.
                Fights.set("round_time", 1);
            }
            Fights.afterWonRound();
            assertEquals(1, player.getWins());
            assertTrue(opponent.getHitPoints() > 0);

            // no health left ends the round: the second won round wins the last fight
            Fights.waitState(Fights.FIGHT, 10000);
            // The cheat key works only while the round runs, hence the wait for FIGHT first.
            Game.key('3');                          // fight cheat: opponent at 1
            attack(player, opponent);
            Fights.afterWonRound();
            Fights.waitState(Fights.ARCADE_OUTRO, 10000);
            assertTrue(opponent.isDead());

            // the series: fame record, bronze, the next character unlocked, all in the store
            int fame = grh.total_fame;
            assertTrue(fame > 0);
            assertEquals(fame, grh.arcade_records[0][0]);
            assertEquals(1, grh.arcade_records[0][1]);
            assertEquals(2, grh.unlocked_character);
            // The values are zeroed in memory, so loadRecords can only bring them back from the
            // record store.
            grh.arcade_records[0][0] = grh.arcade_records[0][1] = grh.unlocked_character = 0;
            grh.loadRecords();
            assertEquals(fame, grh.arcade_records[0][0]);
            assertEquals(1, grh.arcade_records[0][1]);
            assertEquals(2, grh.unlocked_character);
            // SELECT is pressed until the fight module is left, through however many outro pages
            // there are.
            while (Game.module() == Fights.fight()) {
                Game.key(Game.SELECT);
                Thread.sleep(200);
            }
            Game.waitForModule(grh.M_MENU, 20000);
            assertTrue(((Boolean) Game.get(grh.modules[grh.M_MENU], "showNewUnlocked")).booleanValue());
        }

        /** Fire, again whenever the player stands idle, until the opponent loses health. */
        static void attack(Fighter player, Fighter opponent) throws Exception {
            // The loop fails after 5 s if the opponent never loses health.
            int hp = opponent.getHitPoints();
            long end = System.currentTimeMillis() + 5000;
            while (opponent.getHitPoints() == hp) {
                assertTrue(System.currentTimeMillis() < end);
                // Presses are sent only while the player is idle, so none queue up behind a
                // running attack.
                if (player.canMove()) {
                    grh.canvas.keyPressed(Game.SELECT);
                    grh.canvas.keyReleased(Game.SELECT);
                }
                Thread.sleep(1);
            }
        }
    }
}
