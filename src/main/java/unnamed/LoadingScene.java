/*
 * Swaps the canvas's scene while holding the canvas lock, which the frame loop and key handler
 * also take: the old scene exits, sprites are rebuilt from the new scene's image paths, then it
 * enters and becomes current.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** Switches scenes: the old one leaves, the new one's images are loaded, then it enters. */
public final class LoadingScene {
    private GameCanvas canvas;

    public LoadingScene(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void start(Scene from, Scene to) {
        synchronized (canvas) {
            if (from != null) {
                from.exit();
            }
            canvas.clearSprites();
            // Sprites are added in items order, which is the order nextSprite hands them out; a
            // failed image is only logged, so every later sprite moves down one place.
            for (int i = 0; i < to.items.size(); i++) {
                try {
                    canvas.sprites.addElement(new Sprite(Image.createImage((String) to.items.elementAt(i))));
                } catch (Exception e) {
                    GameCanvas.log("load " + to.items.elementAt(i) + ": " + e);
                }
            }
            to.enter();
            canvas.current = to;
        }
    }
}
