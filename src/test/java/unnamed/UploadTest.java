/*
 * Walks the SMS score upload from menu entry 2, which leaves the canvas for ScreenController
 * forms. Commands are fired straight into the emulator's display access. The stored "UpScore"
 * string decides the path: with none the no-score form opens, while 120 leads to the score form
 * and then the buy form. The refused send then shows the failed form. The last test checks that
 * round scores are capped before they are kept for upload.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Score upload by SMS (main menu entry 2) through the billing stand-in, which refuses. */
public class UploadTest {
    private GameCanvas canvas;
    private Display display;

    @Before
    public void startHost() throws Exception {
        canvas = start();
        reset();
        display = Display.getDisplay(GameCanvas.midlet);
    }

    /**
     * Delivers a command to a form as if the user had chosen it, without key presses.
     */
    private static void command(javax.microedition.lcdui.Command command,
            javax.microedition.lcdui.Displayable form) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, form);
    }

    @Test
    public void withNoUploadScoreTheNoScoreFormShows() {
        keys(DOWN, DOWN, FIRE);
        waitFor(() -> display.getCurrent() == ScreenController.noScoreForm);
        command(ScreenController.cmdBack, ScreenController.noScoreForm);
        waitFor(() -> display.getCurrent() == canvas);
    }

    @Test
    public void aRefusedSendKeepsTheUploadScoreAndTheBalance() {
        RmsStrings.writeString("120", "UpScore");
        store(() -> RmsStore.points = 300);
        keys(DOWN, DOWN, FIRE);
        waitFor(() -> display.getCurrent() == ScreenController.scoreForm);
        // The score form's first item must show the stored upload score.
        assertTrue(((StringItem) ScreenController.scoreForm.get(0)).getText().indexOf("120") >= 0);
        command(ScreenController.cmdBuy, ScreenController.scoreForm);
        waitFor(() -> display.getCurrent() == ScreenController.buyForm);
        command(ScreenController.cmdBuy, ScreenController.buyForm);
        waitFor(() -> display.getCurrent() == ScreenController.failedForm);
        assertEquals("120", RmsStrings.readString("UpScore"));
        command(ScreenController.cmdBack, ScreenController.failedForm);
        waitFor(() -> display.getCurrent() == canvas);
        keys(DOWN); // the first key back on the canvas checks the upload score
        // After that check the menu must no longer be selecting an SMS upload.
        assertEquals(false, MenuScene.selectingSms);
        reload();
        assertEquals(300, RmsStore.points);
    }

    @Test
    public void aCompletedSendClearsTheShopBalance() {
        RmsStrings.writeString("120", "UpScore");
        store(() -> RmsStore.points = 300);
        keys(DOWN, DOWN, FIRE);
        // Opening the upload keeps the score it started with, here 120.
        assertEquals(120, MenuScene.beforeScore);
        RmsStrings.writeString("0", "UpScore"); // what a completed send leaves
        display.setCurrent(canvas);
        // On return the stored score has dropped from 120 to 0, and this key press must clear the
        // shop balance.
        keys(DOWN);
        reload();
        assertEquals(0, RmsStore.points);
    }

    @Test
    public void roundScoresAreCappedForUpload() {
        ScoreSender.updateScore(7000);
        assertEquals("7000", RmsStrings.readString("PlayScore"));
        // 7000 is kept as given for "PlayScore", but the upload score is capped at 5000.
        assertEquals(5000, ScoreSender.loadUpScore());
        ScoreSender.updateScore(-30);
        // -30 passes through unchanged, so only an upper bound is applied.
        assertEquals(-30, ScoreSender.loadUpScore());
        // Reading a key that was never written gives null.
        assertSame(null, RmsStrings.readString("Unknown"));
    }
}
