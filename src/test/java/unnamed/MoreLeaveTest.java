/*
 * Reaches entry 5 by wrapping up from entry 0 and checks state 99. The test then presses the right
 * soft key and waits until another MIDlet is current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static unnamed.Host.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** "More" (entry 5), leave: the MIDlet ends. */
public class MoreLeaveTest {

    @Test
    public void leaveEndsTheMidlet() {
        GameCanvas canvas = start();
        keys(UP, FIRE);
        assertEquals(99, canvas.menuScene.state);
        keys(SOFT_RIGHT);
        // The null check keeps the wait going while no MIDlet is current.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet() != GameCanvas.midlet);
        assertNotSame(GameCanvas.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
