package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. The canvas hands it the keys and calls paint once a frame with graphics
 * set to the frame being drawn. items lists the image paths loaded before enter.
 */
public abstract class Scene {
    public GameCanvas canvas;
    public Vector items;
    public int state;
    public int step;
    public int frameCount;
    public Graphics graphics;

    public abstract void enter();

    public abstract void exit();

    public abstract void handleKey(int key);

    public abstract void paint();
}
