package Main;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import TelbeNia.grh;

import com.Syvevo.AEBluetooth.FLBluetooth;

/**
 * The Bluetooth list offers quick connect to each remembered server with a name, and each entry
 * joins the server it names.
 */
public class QuickConnectTest {

    /**
     * The menu id of the Bluetooth list.
     */
    static final int MENU_BLUETOOTH = 7;

    @Test
    public void eachEntryJoinsTheServerItNames() throws Exception {
        Game.play(QuickConnect.class);
    }

    public static class QuickConnect extends Scenario {
        void play() throws Exception {
            Game.start();
            // remembered: a server that gave no name, then one that did
            synchronized (grh.canvas) {
                // The third slot is empty. The first server has no name, so it gets no entry.
                remember("lastServerAddresses", new String[] {"000000000001", "000000000002", ""});
                remember("lastServerNames", new String[] {"", "host", ""});
            }
            Game.mainMenu();
            Game.keys(new int[] {Game.SELECT, Game.DOWN, Game.SELECT});          // Play, No
            Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT}); // Bluetooth
            assertEquals(MENU_BLUETOOTH, Fights.menu().getCurrentMenu());
            // Three entries: only the named server adds one, and it is the last, two DOWNs from
            // the top.
            assertEquals(3, Fights.menu().getCurrentLength());
            Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.SELECT});            // Quick connect: host
            // The server just joined comes first among the remembered addresses.
            assertEquals("000000000002", FLBluetooth.clientGetLastServerAddress(0));
        }

        static void remember(String name, String[] value) throws Exception {
            Field f = FLBluetooth.class.getDeclaredField(name);
            f.setAccessible(true);
            // The fields are static, so no instance is passed.
            f.set(null, value);
        }
    }
}
