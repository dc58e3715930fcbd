/*
 * Starts an arcade fight through the Fights helpers and works through the pause menu opened with
 * SOFT_RIGHT. It covers Resume, sound, vibration and the controls box, then Quit answered No and
 * finally Yes. Each step checks the fight state, PAUSE or FIGHT, or a flag on the fight module.
 * The Yes path ends by checking that an arcade game can be loaded for resume.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.Test;

import TelbeNia.grh;

public class PauseMenuTest {

    @Test
    public void pauseMenuInAnArcadeFight() throws Exception {
        Game.play(Pause.class);
    }

    public static class Pause extends Scenario {
        void play() throws Exception {
            Game.mainMenu();
            Fights.toDifficulty();
            Fights.toVersus();
            Fights.toFight(false);

            Game.key(Game.SOFT_RIGHT);
            assertEquals(Fights.PAUSE, Fights.state());
            Game.key(Game.SELECT);                  // Resume
            assertEquals(Fights.FIGHT, Fights.state());

            Game.key(Game.SOFT_RIGHT);
            Game.key(Game.DOWN);
            // Volume starts at 0 here, and one SELECT raises it by one level.
            Game.key(Game.SELECT);                  // sound: off to 25%
            assertEquals(1, grh.volume);
            Game.key(Game.DOWN);
            Game.key(Game.SELECT);                  // vibration on
            assertTrue(grh.vibration);
            Game.key(Game.DOWN);
            Game.key(Game.SELECT);                  // controls
            // The controls entry shows a box flagged by showBox, and SOFT_RIGHT closes it without
            // leaving the pause menu.
            assertTrue(((Boolean) Game.get(Fights.fight(), "showBox")).booleanValue());
            Game.key(Game.SOFT_RIGHT);
            assertFalse(((Boolean) Game.get(Fights.fight(), "showBox")).booleanValue());
            assertEquals(Fights.PAUSE, Fights.state());

            // Quit asks first; No (the default) keeps the fight
            Game.key(Game.DOWN);
            Game.key(Game.SELECT);
            assertTrue(((Boolean) Game.get(Fights.fight(), "showMsg")).booleanValue());
            // SELECT on the question with No chosen returns to the pause menu, not to the fight.
            Game.key(Game.SELECT);
            assertEquals(Fights.PAUSE, Fights.state());
            Game.key(Game.SOFT_RIGHT);
            assertEquals(Fights.FIGHT, Fights.state());
            // Resuming keeps the same fight module, so no new fight was built.
            assertSame(Fights.fight(), Game.module());

            // Yes goes to the main menu with the fight saved for resume
            Game.key(Game.SOFT_RIGHT);
            Game.key(Game.UP);
            Game.key(Game.SELECT);
            // UP moves the question's choice from No to Yes.
            Game.key(Game.UP);
            Game.key(Game.SELECT);
            Game.waitForModule(grh.M_MENU, 20000);
            // loadLastGame returns true only if the quit stored the arcade run, and the stored run
            // resumes at round 1.
            assertTrue(grh.loadLastGame(grh.MODE_ARCADE));
            assertEquals(1, grh.resume_round);
        }
    }
}
