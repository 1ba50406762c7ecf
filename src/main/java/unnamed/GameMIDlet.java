package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The game's start: one GameCanvas, shown full screen, running its frame loop.
 */
public final class GameMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
            this.canvas.start();
        }
        javax.microedition.lcdui.Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
