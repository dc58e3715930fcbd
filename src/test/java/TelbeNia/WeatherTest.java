/*
 * Checks Weather.easeInOut at phase 0, 1024, 2048 and 4096: from 100 it reaches 175, then 200,
 * then 100 again.
 */
package TelbeNia;

import static org.junit.Assert.*;

import org.junit.Test;

public class WeatherTest {

    @Test
    public void easeInOutGoesFromV1ToV2AndBack() {
        assertEquals(100, Weather.easeInOut(100, 200, 0));
        assertEquals(175, Weather.easeInOut(100, 200, 1024));
        assertEquals(200, Weather.easeInOut(100, 200, 2048));
        assertEquals(100, Weather.easeInOut(100, 200, 4096));
    }
}
