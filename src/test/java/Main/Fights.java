package Main;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import MimeVo.Fighter;
import TelbeNia.SimpleMenu;
import TelbeNia.grh;

/**
 * Steps through the menus into an arcade fight and reads the fight's state (ModFight's own
 * fields), for the arcade, pause menu and fight rule tests.
 */
class Fights {

    // ModMenu and ModFight states and menus read below
    static final int MENU_PLAY = 5, MENU_DIFFICULTY = 6, MENU_RESUME = 11;
    /**
     * CHAR_SELECT and VERSUS are menu states; the constants below are fight states. All of them
     * must equal the game's own private values.
     */
    static final int CHAR_SELECT = 1, VERSUS = 4;
    static final int PRE_FIGHT = 0, POST_FIGHT = 1, FIGHT = 2, PAUSE = 3, CONTINUE_QUESTION = 5, GAME_OVER = 6,
            CONTINUE_DECISION = 7, ARCADE_OUTRO = 8, ADD_FAME = 10, CONTINUE = 11, HINT = 18;

    /** Play, No to the tutorial offer, Arcade: the difficulty list of a new game. */
    static void toDifficulty() throws Exception {
        Game.key(Game.SELECT);
        Game.key(Game.DOWN);
        Game.key(Game.SELECT);
        // Each step checks the menu it reached, so a missed key fails here and not later.
        assertEquals(MENU_PLAY, menu().getCurrentMenu());
        Game.key(Game.SELECT);
        assertEquals(MENU_DIFFICULTY, menu().getCurrentMenu());
    }

    /** Easy, Mace, the versus screen of the first fight. */
    static void toVersus() throws Exception {
        Game.key(Game.SELECT);
        // The menu module reloads between these screens, so each press waits until it runs,
        // initialized.
        Game.waitForModule(grh.M_MENU, 20000);
        assertEquals(CHAR_SELECT, menuState());
        Game.key(Game.SELECT);
        Game.waitForModule(grh.M_MENU, 20000);
        assertEquals(VERSUS, menuState());
    }

    /**
     * From the versus screen into the fight, once the round runs; noAI switches the AI off
     * before (its cheat key, grh.cheat_disableAI set).
     */
    static void toFight(boolean noAI) throws Exception {
        Game.key(Game.SELECT);
        Game.waitForModule(grh.M_FIGHT, 30000);
        // The AI-off key is pressed only once the fight module runs, before the round begins.
        if (noAI)
            Game.key('7');
        waitState(FIGHT, 10000);
    }

    static SimpleMenu menu() throws Exception {
        return (SimpleMenu) Game.get(grh.modules[grh.M_MENU], "menu");
    }

    static int menuState() throws Exception {
        return Game.getInt(grh.modules[grh.M_MENU], "state");
    }

    static Object fight() {
        return grh.modules[grh.M_FIGHT];
    }

    static int state() throws Exception {
        return Game.getInt(fight(), "state");
    }

    static Fighter player() throws Exception {
        return (Fighter) Game.get(fight(), "player");
    }

    static Fighter opponent() throws Exception {
        return (Fighter) Game.get(fight(), "opponent");
    }

    /** Cuts the 3 s round intro and the 5 s pause after a round short. */
    static void fastForward() throws Exception {
        // Outside those two states this changes nothing.
        if (state() == PRE_FIGHT || state() == POST_FIGHT)
            set(state() == PRE_FIGHT ? "intro_time" : "outro_time", 0);
    }

    /** Sets an int field of the fight module. */
    static void set(String name, int value) throws Exception {
        // getDeclaredField finds only fields declared on the module's own class, not inherited
        // ones.
        Field f = fight().getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(fight(), value);
    }

    static void waitState(final int state, long ms) throws Exception {
        Game.waitFor(new Game.Condition() {
            public boolean holds() throws Exception {
                // The fight's fields are written only while it is the running, initialized module.
                if (Game.module() == fight() && !Game.loading())
                    fastForward();
                return Game.module() == fight() && !Game.loading() && state() == state;
            }
        }, ms);
    }

    /**
     * After a won round: hints (fame up, first win) are closed, the fame count-up is finished
     * with a press, a second one starts the next round or leaves the fight.
     */
    static void afterWonRound() throws Exception {
        Game.waitFor(new Game.Condition() {
            public boolean holds() throws Exception {
                fastForward();
                // Hints stop the count-up from starting, so each one is closed as soon as it
                // shows.
                if (state() == HINT)
                    Game.key(Game.SOFT_LEFT);
                return state() == ADD_FAME;
            }
        }, 15000);
        Game.key(Game.SELECT);
        // After the last round the first press may already leave the fight, so the module is
        // checked before a second press.
        if (Game.module() == fight() && state() == ADD_FAME)
            Game.key(Game.SELECT);
    }
}
