package Main;

import static org.junit.Assert.*;

import org.junit.Test;

import TelbeNia.AEFont;

public class AEFontTest {

    @Test
    public void getLineArrayWrapsAtTheWidth() throws Exception {
        Game.play(Wrap.class);
    }

    public static class Wrap extends Scenario {
        void play() throws Exception {
            Game.start();
            AEFont.setFont((byte) 0);
            // Breaks at the last space that fits and at '\n'; a longer word keeps a line of its own.
            String text = "Sound on or off?\n\nA gladiatorial";
            // The width fits "Sound on" exactly, so "or" starts the next line; "\n\n" leaves an
            // empty line.
            assertArrayEquals(new String[] {"Sound on", "or off?", "", "A", "gladiatorial"},
                    AEFont.getLineArray(text, AEFont.getStringWidth("Sound on")));
        }
    }
}
