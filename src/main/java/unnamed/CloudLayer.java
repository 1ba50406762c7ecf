package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One cloud drifting right over the map, one pixel a frame, coming back in at the left edge.
 */
public final class CloudLayer {
    private FrameImage image;
    private int mapPixelWidth;
    private int x;
    private int y;

    public CloudLayer(FrameImage image, int mapWidth, int mapHeight, int idx) {
        this.image = image;
        this.mapPixelWidth = mapWidth * 16;
        // idx spreads the clouds over the map.
        this.x = idx * 97 % this.mapPixelWidth;
        this.y = idx * 61 % (mapHeight * 16);
    }

    public void draw(Graphics g, int offX, int offY) {
        this.image.draw(g, 0, offX + this.x - this.image.getWidth(), offY + this.y);
        this.x = (this.x + 1) % (this.mapPixelWidth + this.image.getWidth());
    }
}
