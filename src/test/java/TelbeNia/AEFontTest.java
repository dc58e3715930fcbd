package TelbeNia;

import static org.junit.Assert.*;

import org.junit.Test;

public class AEFontTest {

    @Test
    public void getLineArrayWrapsAtTheWidth() throws Exception {
        Emulator.smallFont();
        // Breaks at the last space that fits and at '\n'; a longer word keeps a line of its own.
        String text = "Sound on or off?\n\nA gladiatorial";
        assertArrayEquals(new String[] {"Sound on", "or off?", "", "A", "gladiatorial"},
                AEFont.getLineArray(text, AEFont.getStringWidth("Sound on")));
    }
}
