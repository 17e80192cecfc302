/*
 * Reaches entry 5 by wrapping up from entry 0 and checks the More screen (state 99). The test then
 * presses the left soft key and waits until the emulator no longer reports this game's MIDlet as
 * current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** "More" (entry 5), browse: the site is requested, then the MIDlet ends. */
public class MoreBrowseTest {

    @Test
    public void browseRequestsTheSiteThenEndsTheMidlet() {
        GameCanvas canvas = start();
        keys(UP, FIRE);
        assertEquals(99, canvas.menuScene.state);
        keys(SOFT_LEFT);
        assertTrue(GameCanvas.exitRequested);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameCanvas.midlet);
    }
}
