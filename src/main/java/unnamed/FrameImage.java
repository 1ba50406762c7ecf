package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into frames of one size, numbered left to right, then row by row. Numbers past the
 * last frame start over from the first.
 */
public final class FrameImage {
    private Image image;
    private int frameWidth;
    private int frameHeight;

    public FrameImage(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public int getWidth() {
        return this.frameWidth;
    }

    public int getHeight() {
        return this.frameHeight;
    }

    public void draw(Graphics g, int frame, int x, int y) {
        int columns = this.image.getWidth() / this.frameWidth;
        frame %= columns * (this.image.getHeight() / this.frameHeight);
        g.drawRegion(this.image, frame % columns * this.frameWidth, frame / columns * this.frameHeight,
                this.frameWidth, this.frameHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
