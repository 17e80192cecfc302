/*
 * Drives the menu scene with Host key presses and checks its state number after each step, where
 * the assertions take 1 as the main menu, 4 as help and 6 as about. Every test starts from start()
 * and reset() in the @Before method, so the selection begins at entry 0 and the scene is the
 * canvas's current one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import org.junit.Before;
import org.junit.Test;

/** The menu scene as the host starts it: main menu, help and about. */
public class MenuTest {
    private GameCanvas canvas;
    private MenuScene menu;

    @Before
    public void startHost() throws Exception {
        canvas = start();
        reset();
        menu = canvas.menuScene;
    }

    @Test
    public void startOpensTheMainMenuAndDrawsIt() {
        assertSame(menu, canvas.current);
        assertEquals(1, menu.state);
        int step = menu.step;
        // The step counter must pass six beyond its starting value, which shows the menu keeps
        // advancing after it opens.
        waitFor(() -> menu.step > step + 6);
    }

    @Test
    public void upAndDownWrapOverTheSixEntries() {
        keys(UP, UP, FIRE); // 0 -> 5 -> 4: about
        assertEquals(6, menu.state);
        keys(SOFT_RIGHT);
        assertEquals(1, menu.state);
        // Six DOWN presses go once round all six entries and land back on 4, crossing the wrap
        // from 5 to 0 downward.
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE); // 4 -> 5 -> 0 -> ... -> 4
        assertEquals(6, menu.state);
    }

    @Test
    public void helpPagesWrapBothWaysAndBackReturns() {
        keys(DOWN, DOWN, DOWN, FIRE);
        assertEquals(4, menu.state);
        int last = menu.helpPageCount;
        assertTrue(last >= 1);
        // The last page index is (lines - 1) / linesPerPage; for example, 25 lines at 10 per page
        // give 24 / 10 = 2, so pages 0 to 2.
        assertEquals(last, (menu.helpLines.length - 1) / menu.linesPerPage);
        // LEFT on page 0 wraps to the last page, RIGHT on the last wraps to 0, and FIRE moves one
        // page forward.
        keys(LEFT);
        assertEquals(last, menu.helpPage);
        keys(RIGHT);
        assertEquals(0, menu.helpPage);
        keys(FIRE);
        assertEquals(1, menu.helpPage);
        waitFor(() -> menu.step > 6);
        keys(SOFT_RIGHT);
        assertEquals(1, menu.state);
        // Leaving help must release its text lines.
        assertNull(menu.helpLines);
    }

    @Test
    public void aboutOpensAndBackReturns() {
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(6, menu.state);
        keys(FIRE);
        assertEquals(6, menu.state);
        keys(SOFT_RIGHT);
        assertEquals(1, menu.state);
    }
}
