package Main;

import java.lang.reflect.Field;

import MimeVo.Fighter;
import TelbeNia.AEModule;
import TelbeNia.SimpleMenu;
import TelbeNia.grh;

/**
 * Steps the game modes share: the way to the main menu, module states, the fighters of a fight,
 * keys held down.
 */
class Modes {

    /** First start: English, no sound, splashes skipped, then the main menu taking keys. */
    static void toMainMenu() throws Exception {
        Game.start();
        Game.key(Game.SELECT);
        Game.waitForModule(grh.M_TITLE, 5000);
        Game.key(Game.SELECT);
        for (int i = 0; i < 8; i++) {
            Game.key('5');
            Thread.sleep(400);
        }
        Game.waitForModule(grh.M_MENU, 30000);
        waitForMenu();
    }

    /** Waits until the main menu takes keys again (it ignores them for half a second). */
    static void waitForMenu() throws Exception {
        Game.waitForModule(grh.M_MENU, 20000);
        Game.waitFor(new Game.Condition() {
            public boolean holds() throws Exception {
                return ((Number) Game.get(Game.module(), AEModule.class, "ingame_time")).longValue() > 600;
            }
        }, 5000);
    }

    /** Waits until the given module runs in the given state. */
    static void waitForState(final int module, final int state, long ms) throws Exception {
        Game.waitForModule(module, ms);
        Game.waitFor(new Game.Condition() {
            public boolean holds() throws Exception {
                return !Game.loading() && Game.module() == grh.modules[module] && state() == state;
            }
        }, ms);
    }

    static int state() throws Exception {
        return Game.getInt(Game.module(), "state");
    }

    static SimpleMenu menu() throws Exception {
        return (SimpleMenu) Game.get(grh.modules[grh.M_MENU], "menu");
    }

    static Fighter player() throws Exception {
        return (Fighter) Game.get(grh.modules[grh.M_FIGHT], "player");
    }

    static Fighter opponent() throws Exception {
        return (Fighter) Game.get(grh.modules[grh.M_FIGHT], "opponent");
    }

    static int fight(String name) throws Exception {
        return Game.getInt(grh.modules[grh.M_FIGHT], name);
    }

    static void setFight(String name, int value) throws Exception {
        Field f = grh.modules[grh.M_FIGHT].getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(grh.modules[grh.M_FIGHT], value);
    }

    static void hold(int code) throws Exception {
        grh.canvas.keyPressed(code);
        Thread.sleep(60);
    }

    static void release(int code) throws Exception {
        grh.canvas.keyReleased(code);
        Thread.sleep(60);
    }
}
