package TelbeNia;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChoiceWindowTest {

    @Test
    public void answersYesAfterUpAndNoAfterDown() throws Exception {
        Emulator.smallFont();
        grh.w = 240;
        ChoiceWindow choice = new ChoiceWindow();
        choice.set("Enable sound?", true);
        assertFalse(choice.fire());
        choice.up();
        assertTrue(choice.fire());
        choice.down();
        assertFalse(choice.fire());
        // A new question starts on No again.
        choice.up();
        choice.set("Quit?", true);
        assertFalse(choice.fire());
    }
}
