package Main;

import TelbeNia.AEModule;
import TelbeNia.grh;

/**
 * Steps the survival, training and tutorial tests share: module states, the fight's fields, keys
 * held down.
 */
class Modes {

    /** Waits until the main menu takes keys again (it ignores them for half a second). */
    static void waitForMenu() throws Exception {
        Game.waitForModule(grh.M_MENU, 20000);
        Game.waitFor(new Game.Condition() {
            public boolean holds() throws Exception {
                // ingame_time is declared on AEModule. Past 600 ms, the menu's 500 ms key lockout
                // is over.
                return ((Number) Game.get(Game.module(), AEModule.class, "ingame_time")).longValue() > 600;
            }
        }, 5000);
    }

    /** Waits until the given module runs in the given state. */
    static void waitForState(final int module, final int state, long ms) throws Exception {
        Game.waitForModule(module, ms);
        Game.waitFor(new Game.Condition() {
            public boolean holds() throws Exception {
                // Loading and the module are checked again, since the state may belong to a module
                // being left.
                return !Game.loading() && Game.module() == grh.modules[module] && state() == state;
            }
        }, ms);
    }

    static int state() throws Exception {
        return Game.getInt(Game.module(), "state");
    }

    static int fight(String name) throws Exception {
        return Game.getInt(grh.modules[grh.M_FIGHT], name);
    }

    /**
     * The key is pressed but not released; the caller must call release.
     */
    static void hold(int code) throws Exception {
        grh.canvas.keyPressed(code);
        Thread.sleep(60);
    }

    static void release(int code) throws Exception {
        grh.canvas.keyReleased(code);
        Thread.sleep(60);
    }
}
