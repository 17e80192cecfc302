package unnamed;

import javax.microedition.lcdui.Display;

import com.cv.sms.SmsFeeApi;

/** The MIDlet the host starts: it builds the canvas, the score upload forms and opens the main menu. */
public final class MainMIDlet extends SmsFeeApi {
    private GameCanvas canvas = null;

    protected final void startApp() {
        if (canvas != null) {
            return;
        }
        GameCanvas.midlet = this;
        MahjongGame.midlet = this;
        canvas = new GameCanvas();
        Display display = Display.getDisplay(this);
        new ScreenController(display, new ScoreSender(this), canvas);
        display.setCurrent(canvas);
        canvas.loadingScene.start(null, canvas.menuScene);
        canvas.menuScene.openMainMenu();
        new Thread(canvas).start();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
