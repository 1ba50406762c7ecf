package unnamed;

public final class Haptics {
    // The MIDlet's display, set by GameCanvas.
    public static javax.microedition.lcdui.Display display;

    public static void vibrate(int ms) {
        display.vibrate(ms);
    }
}
