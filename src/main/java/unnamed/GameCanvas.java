package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's screen: runs the frame loop over the current layer, feeds keys to InputState, holds
 * the map and runs scene commands.
 */
public final class GameCanvas extends Canvas implements Runnable {
    // The map, for the parts that reach it statically.
    public static GameMap map;
    public Platform platform;
    // Raised by a script's pause, lowered by continue; sprites stand still while it is above 0.
    public int pauseDepth;
    private MIDlet midlet;
    private BaseLayer layer;
    private SplashScreen splash;
    private boolean started;
    private boolean running;

    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        this.platform = new Platform(midlet);
        Haptics.display = javax.microedition.lcdui.Display.getDisplay(midlet);
        this.setFullScreenMode(true);
        Display.width = Display.screenWidth = this.getWidth();
        Display.height = Display.screenHeight = this.getHeight();
        Display.font = Font.getDefaultFont();
        Display.charWidth = Display.font.charWidth('\u662f');
        Display.lineHeight = Display.font.getHeight();
        Display.lineSpacing = Display.font.getHeight();
        for (int i = 0; i < 2; ++i) {
            GameUtil.bufferImages[i] = Image.createImage(Display.screenWidth, Display.screenHeight);
            GameUtil.bufferGraphics[i] = GameUtil.bufferImages[i].getGraphics();
        }
        ImageCache.loadFrames("/other/menuicon.png", "menuicon", 2);
        map = new GameMap(this);
        this.splash = new SplashScreen(this);
        this.splash.setLoaded(true);
        this.layer = this.splash;
    }

    public void start() {
        this.running = true;
        new Thread(this).start();
    }

    // About 16 frames a second.
    public void run() {
        while (this.running) {
            long frameStart = System.currentTimeMillis();
            this.tick();
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(Math.max(10, 60 - (System.currentTimeMillis() - frameStart)));
            } catch (InterruptedException e) {
            }
        }
    }

    public void tick() {
        map.setSpritesPaused(this.pauseDepth > 0);
        this.layer.update();
    }

    protected void paint(Graphics g) {
        this.layer.paint(g);
    }

    /**
     * Layer 0 is the map, reset fully when arg is 1; the first entry starts the game. Layer 1 is
     * ExitPrompt of type arg. The splash is released when left.
     */
    public void navigate(int target, int arg) {
        if (this.layer == this.splash) {
            this.splash.setLoaded(false);
        }
        if (target == 0) {
            if (!this.started) {
                this.started = true;
                ExitPrompt.sceneItems.addElement(new SceneItem("hero"));
                this.show(new String[] { "goto", "0", "3", "3", "2" }, false);
            }
            map.reset(arg == 1);
            this.layer = map;
        } else {
            this.layer = new ExitPrompt(this, arg);
        }
    }

    /**
     * Commands: goto map tileX tileY dir (load map record map and place the player), trigger n
     * (run the map's event n), fight ... (hand it to the battle).
     */
    public void show(String[] command, boolean flag) {
        if (command[0].equals("goto")) {
            GameUtil.openResource("/map.bin", Integer.parseInt(command[1]));
            map.load(GameUtil.resourceStream, Integer.parseInt(command[1]), Integer.parseInt(command[2]) * 16,
                    Integer.parseInt(command[3]) * 16, Integer.parseInt(command[4]));
            // A map record's flag turns the clouds on.
            ExitPrompt.showClouds = map.hasClouds;
        } else if (command[0].equals("trigger")) {
            this.show(ImageCache.find(Integer.parseInt(command[1])), flag);
        } else if (command[0].equals("fight")) {
            ExitPrompt.startFight(command, flag);
        }
    }

    // Each String[] command of the scene in turn; a null scene runs nothing.
    public void startScene(Object[] scene, boolean flag) {
        if (scene != null) {
            for (int i = 0; i < scene.length; ++i) {
                this.show((String[]) scene[i], flag);
            }
        }
    }

    public void exitApp() {
        this.running = false;
        this.midlet.notifyDestroyed();
    }

    protected void keyPressed(int keyCode) {
        int key = this.gameKey(keyCode);
        if (key >= 0) {
            InputState.press(key);
        }
    }

    protected void keyReleased(int keyCode) {
        InputState.clearKeys();
    }

    // Soft keys are -6 (left) and -7 (right); 是 is on the right unless Display.leftHanded.
    private int gameKey(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            return (keyCode == -6) == Display.leftHanded ? 0 : 1;
        }
        if (keyCode == Canvas.KEY_STAR) {
            return 7;
        }
        switch (this.getGameAction(keyCode)) {
        case Canvas.FIRE:
            return 0;
        case Canvas.UP:
            return 2;
        case Canvas.DOWN:
            return 3;
        case Canvas.LEFT:
            return 4;
        case Canvas.RIGHT:
            return 5;
        }
        return -1;
    }
}
