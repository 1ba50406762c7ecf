package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

    // Draws the string with its top-left corner at x, y.
    public static void drawText(Graphics g, String text, int x, int y, Font font) {
        g.setFont(font);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
