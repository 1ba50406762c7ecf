package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. GameCanvas updates and paints the current layer once a frame.
 */
public abstract class BaseLayer {
    public GameCanvas game;

    public BaseLayer(GameCanvas game) {
        this.game = game;
    }

    public abstract void paint(Graphics g);

    public abstract void update();
}
