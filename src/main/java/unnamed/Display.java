package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Screen sizes and text metrics, set by GameCanvas from the canvas at start.
 */
public final class Display {
    public static int width;
    public static int height;
    public static int screenWidth;
    public static int screenHeight;
    public static Font font;
    public static int charWidth;
    public static int lineHeight;
    public static int lineSpacing;
    // false puts 是 (key 0) at the right soft key and 否 (key 1) at the left.
    public static boolean leftHanded;
    public static boolean mirrored;
    public static int faceCacheSize = 4;
}
