package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/** Starts the MIDlet in headless MicroEmulator, as the host does, and presses its keys. */
final class Host {
    static final int UP = Canvas.KEY_NUM2;
    static final int DOWN = Canvas.KEY_NUM8;
    static final int LEFT = Canvas.KEY_NUM4;
    static final int RIGHT = Canvas.KEY_NUM6;
    static final int FIRE = Canvas.KEY_NUM5;
    static final int STAR = Canvas.KEY_STAR;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    static GameCanvas canvas;

    /** Starts the emulator once per test class (each class runs in its own JVM) and waits for the main menu. */
    static GameCanvas start() {
        if (canvas == null) {
            Thread host = new Thread(() -> Headless.main(
                    new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.MainMIDlet"}));
            host.setDaemon(true);
            host.start();
            waitFor(() -> GameCanvas.midlet != null
                    && Display.getDisplay(GameCanvas.midlet).getCurrent() instanceof GameCanvas);
            canvas = (GameCanvas) Display.getDisplay(GameCanvas.midlet).getCurrent();
            waitFor(() -> canvas.current == canvas.menuScene && canvas.menuScene.state == 1);
        }
        return canvas;
    }

    /** Empties every record store and goes back to a fresh main menu. */
    static void reset() throws Exception {
        synchronized (canvas) {
            String[] names = RecordStore.listRecordStores();
            for (int i = 0; names != null && i < names.length; i++) {
                RecordStore.deleteRecordStore(names[i]);
            }
            RmsStore.initStore();
            RmsStore.loadState();
            RmsStore.closeStore();
            Display.getDisplay(GameCanvas.midlet).setCurrent(canvas);
            canvas.loadingScene.start(canvas.current, canvas.menuScene);
            canvas.menuScene.openMainMenu();
        }
    }

    /** Stores values into the game's record store, as test setup. */
    static void store(Runnable change) {
        RmsStore.initStore();
        RmsStore.loadState();
        change.run();
        RmsStore.saveState();
        RmsStore.closeStore();
    }

    /** Reads the record store into RmsStore's fields again. */
    static void reload() {
        RmsStore.initStore();
        RmsStore.loadState();
        RmsStore.closeStore();
    }

    static void keys(int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
        }
    }

    /** Waits up to 20 s for the condition, checked between frames. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            if (canvas == null ? condition.getAsBoolean() : holds(condition)) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean holds(BooleanSupplier condition) {
        synchronized (canvas) {
            return condition.getAsBoolean();
        }
    }

    /** Lets n frames of the canvas's loop pass. */
    static void frames(int n) {
        try {
            Thread.sleep(50L * n + 30);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
