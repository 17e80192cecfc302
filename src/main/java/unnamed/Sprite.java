package unnamed;

import javax.microedition.lcdui.Image;

/** A loaded image with its size. */
public final class Sprite {
    public Image image;
    public int width;
    public int height;

    public Sprite(Image image) {
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
    }
}
