package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas. Its frame loop paints the current scene into an off-screen image and
 * shows it; keys are mapped to the scene codes (1 up, 2 down, 4 left, 8 right, 16384 fire, 1024
 * and 2048 the soft keys, 4096 '*'). Once exitRequested is set the loop ends the MIDlet.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static MainMIDlet midlet;
    public static boolean exitRequested = false;

    public MenuScene menuScene;
    public MahjongGame gameScene;
    public LoadingScene loadingScene;
    public Scene current;
    public Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /** Tiles of the map last read by loadMap. */
    public byte[] tileBuffer;

    /** Sprites loaded from the current scene's items, handed out in order by nextSprite. */
    Vector sprites = new Vector();
    private int spriteIndex = 0;
    private Random random = new Random();
    private Image screen = Image.createImage(240, 320);
    private Graphics graphics = screen.getGraphics();

    public GameCanvas() {
        setFullScreenMode(true);
        loadingScene = new LoadingScene(this);
        menuScene = new MenuScene(this);
        gameScene = new MahjongGame(this);
    }

    public final void run() {
        while (!exitRequested) {
            synchronized (this) {
                graphics.setClip(0, 0, 240, 320);
                current.graphics = graphics;
                current.paint();
            }
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        midlet.notifyDestroyed();
    }

    protected final void paint(Graphics g) {
        g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected final void keyPressed(int keyCode) {
        int key;
        switch (keyCode) {
            case KEY_NUM2: key = 1; break;
            case KEY_NUM8: key = 2; break;
            case KEY_NUM4: key = 4; break;
            case KEY_NUM6: key = 8; break;
            case KEY_NUM5: key = 16384; break;
            case KEY_STAR: key = 4096; break;
            case -6: key = 1024; break;
            case -7: key = 2048; break;
            default:
                switch (getGameAction(keyCode)) {
                    case UP: key = 1; break;
                    case DOWN: key = 2; break;
                    case LEFT: key = 4; break;
                    case RIGHT: key = 8; break;
                    case FIRE: key = 16384; break;
                    default: return;
                }
        }
        synchronized (this) {
            current.handleKey(key);
        }
    }

    public final Sprite nextSprite() {
        return (Sprite) sprites.elementAt(spriteIndex++);
    }

    public final void clearSprites() {
        sprites.removeAllElements();
        spriteIndex = 0;
    }

    public final void drawRegion(int x, int y, int w, int h, int srcX, int srcY, Sprite sprite) {
        drawRegion(x, y, w, h, srcX, srcY, sprite.image, 0);
    }

    public final void drawRegion(int x, int y, int w, int h, int srcX, int srcY, Sprite sprite, int transform) {
        drawRegion(x, y, w, h, srcX, srcY, sprite.image, transform);
    }

    public final void drawRegion(int x, int y, int w, int h, int srcX, int srcY, Image image) {
        drawRegion(x, y, w, h, srcX, srcY, image, 0);
    }

    /** Draws part (srcX, srcY, w, h) of the image at (x, y); rows and columns past the image are left out. */
    public final void drawRegion(int x, int y, int w, int h, int srcX, int srcY, Image image, int transform) {
        w = Math.min(w, image.getWidth() - srcX);
        h = Math.min(h, image.getHeight() - srcY);
        if (w > 0 && h > 0) {
            graphics.drawRegion(image, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void drawOutlinedString(String text, int x, int y, int colour, int outlineColour, int anchor,
            Font font) {
        graphics.setFont(font);
        graphics.setColor(outlineColour);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(colour);
        graphics.drawString(text, x, y, anchor);
    }

    /** A number from min to max, both included. */
    public final int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /** Reads the 14 tiles of map file * 100 + index from /res/map<file>.bin. */
    public final byte[] loadMap(int file, int index) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/res/map" + file + ".bin"));
        try {
            in.readFully(new byte[index * 14]);
            tileBuffer = new byte[14];
            in.readFully(tileBuffer);
        } finally {
            in.close();
        }
        return tileBuffer;
    }

    /** Main menu entry 2: keeps the upload score from before the SMS flow and shows its forms. */
    public static void showScoreUpload() {
        MenuScene.beforeScore = ScoreSender.loadUpScore();
        ScreenController.showResult();
    }

    public static void log(String message) {
        System.out.println(message);
    }

    /** Lines of text broken at '\n' and wherever the next character would pass width. */
    public static String[] wrapText(String text, int width, Font font) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
