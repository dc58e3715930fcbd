package Main;

import static org.junit.Assert.*;

import org.junit.Test;

import TelbeNia.grh;

public class StartTest {

    @Test
    public void firstStartReachesTheMainMenu() throws Exception {
        Game.play(FirstStart.class);
    }

    public static class FirstStart extends Scenario {
        void play() throws Exception {
        long t0 = System.currentTimeMillis();
        Game.start();
        System.out.println("title after " + (System.currentTimeMillis() - t0));
        assertTrue(grh.first_start);
        Game.key(Game.DOWN);
        Game.key(Game.SELECT);           // Deutsch
        Game.waitForModule(grh.M_TITLE, 5000);
        assertEquals(1, grh.lang);
        assertFalse(grh.first_start);
        Game.key(Game.SELECT);           // sound: No is the default
        for (int i = 0; i < 8; i++) {
            Game.key('5');
            Thread.sleep(400);
        }
        Game.waitForModule(grh.M_MENU, 30000);
        System.out.println("menu after " + (System.currentTimeMillis() - t0));
    }
}
}
