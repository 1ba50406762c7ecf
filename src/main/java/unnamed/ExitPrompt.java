/*
 * Shows one of two exit screens and acts on the key read on each update. The constructor picks the
 * screen: type 0 loads the two images and starts at state 1, and type 1 starts at state 3. paint
 * draws by state and update handles keys by state; only state 1 leads to state 2. Every key action
 * ends in game.navigate(0, 1), in game.exitApp, or in a platform URL request followed by exit. The
 * static fields for the player sprite, party, decals and overlay, and the two fight helpers, are
 * not used by the prompt itself.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExitPrompt extends BaseLayer {

    // The player sprite's sheet entry, animation and speed in pixels a frame.
    public static String playerImageKey = "sprite_0";
    public static String playerAnimName = "2";
    public static byte playerSpeed = 4;
    // The party, SceneItems; the first is the player.
    public static Vector sceneItems = new Vector();
    // Face decals on the map, Integers in fours: layer value, face id, tile x, tile y.
    public static Vector decals = new Vector();
    public static boolean showClouds;
    // Drawn instead of the map when set.
    public static CloudLayer overlay;
    public static boolean transitioning;
    public static int transitionCount;

    private byte state;
    private Image backImage;
    private Image softKeyImage;

    /**
     * Any other type leaves state 0, so paint draws nothing and update ignores keys. A failed
     * image load skips the state assignment, which also leaves state 0.
     */
    public ExitPrompt(final GameCanvas host, final int type) {
        super(host);
        try {
            switch (type) {
            case 0:
                backImage = Image.createImage("/cmcc/last.png");
                softKeyImage = Image.createImage("/cmcc/soft.png");
                this.state = 1;
                break;
            case 1:
                this.state = 3;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The soft key image is treated as four bands stacked vertically, each a quarter of its
     * height. Each bottom corner is clipped to a band one quarter high, and the image's y offset
     * picks which band shows. Drawing at height − 3h/4 shows rows h/2 to 3h/4, and drawing at
     * height − h shows the last quarter; with h = 64 those are rows 32–47 and 48–63. Handedness
     * swaps the corners, and the clip is left at the last corner on return.
     */
    private void drawSoftKeys(Graphics g) {
        g.setClip(0, 0, Display.width, Display.height);
        g.setColor(0x000000);
        g.fillRect(0, 0, Display.width, Display.height);
        g.setColor(0xffffff);
        g.drawImage(backImage, Display.width / 2 - backImage.getWidth() / 2,
                Display.height / 2 - backImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        if (Display.leftHanded) {
            g.setClip(0, Display.height - softKeyImage.getHeight() / 4, softKeyImage.getWidth(), softKeyImage.getHeight() / 4);
            g.drawImage(softKeyImage, 0, Display.height - softKeyImage.getHeight() / 4 * 3,
                    Graphics.TOP | Graphics.LEFT);
            g.setClip(Display.width - softKeyImage.getWidth(), Display.height - softKeyImage.getHeight() / 4,
                    softKeyImage.getWidth(), softKeyImage.getHeight() / 4);
            g.drawImage(softKeyImage, Display.width - softKeyImage.getWidth(), Display.height - softKeyImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(Display.width - softKeyImage.getWidth(), Display.height - softKeyImage.getHeight() / 4,
                    softKeyImage.getWidth(), softKeyImage.getHeight() / 4);
            g.drawImage(softKeyImage, Display.width - softKeyImage.getWidth(),
                    Display.height - softKeyImage.getHeight() / 4 * 3, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, Display.height - softKeyImage.getHeight() / 4, softKeyImage.getWidth(), softKeyImage.getHeight() / 4);
            g.drawImage(softKeyImage, 0, Display.height - softKeyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0);
    }

    /**
     * Fills with whatever color and clip g carries in; each draw method here ends by setting the
     * color to 0. Text x values subtract whole multiples of charWidth from the center, so the
     * centering assumes every glyph is charWidth wide.
     */
    private static void drawExitConfirm(Graphics g) {
        g.fillRect(0, 0, Display.width, Display.height);
        g.setColor(0xffffff);
        TextRenderer.drawText(g, "\u786e\u8ba4\u9000\u51fa", Display.width / 2 - 2 * Display.charWidth,
                Display.height / 2 - Display.lineHeight / 2, Display.font);
        if (Display.leftHanded) {
            TextRenderer.drawText(g, "\u662f", Display.charWidth + 2,
                    Display.height - Display.lineHeight / 2 * 3 - 2, Display.font);
            TextRenderer.drawText(g, "\u5426", Display.width - 2 * Display.charWidth,
                    Display.height - Display.lineHeight / 2 * 3 - 2, Display.font);
        } else {
            TextRenderer.drawText(g, "\u662f", Display.width - 2 * Display.charWidth,
                    Display.height - Display.lineHeight / 2 * 3 - 2, Display.font);
            TextRenderer.drawText(g, "\u5426", Display.charWidth + 2,
                    Display.height - Display.lineHeight / 2 * 3 - 2, Display.font);
        }
        g.setColor(0);
    }

    /**
     * Draws two centered lines, the second lineSpacing + 2 below the first. Two one-character
     * labels sit in the bottom corners and trade sides when Display.leftHanded is set.
     */
    private static void drawQuitPrompt(Graphics g) {
        g.setClip(0, 0, Display.width, Display.height);
        g.setColor(0x000000);
        g.fillRect(0, 0, Display.width, Display.height);
        g.setColor(0xffffff);
        TextRenderer.drawText(g, "\u662f\u5426\u9000\u51fa\u6e38\u620f",
                Display.width / 2 - 3 * Display.charWidth, Display.height / 2, Display.font);
        TextRenderer.drawText(g, "\u5e76\u8fde\u63a5\u7f51\u7edc\uff1f",
                Display.width / 2 - 3 * Display.charWidth,
                Display.height / 2 + Display.lineSpacing + 2, Display.font);
        if (Display.leftHanded) {
            TextRenderer.drawText(g, "\u662f", Display.charWidth, Display.height - Display.lineHeight - 2, Display.font);
            TextRenderer.drawText(g, "\u5426", Display.width - 2 * Display.charWidth,
                    Display.height - Display.lineHeight - 2, Display.font);
        } else {
            TextRenderer.drawText(g, "\u5426", Display.charWidth, Display.height - Display.lineHeight - 2, Display.font);
            TextRenderer.drawText(g, "\u662f", Display.width - 2 * Display.charWidth,
                    Display.height - Display.lineHeight - 2, Display.font);
        }
        g.setColor(0);
    }

    public final void paint(Graphics g) {
        switch (this.state) {
        case 1:
            drawExitConfirm(g);
            break;
        case 2:
            drawSoftKeys(g);
            break;
        case 3:
            drawQuitPrompt(g);
            break;
        }
    }

    /**
     * Only keys 0 and 1 are acted on, and the key is cleared on every call, whether it was used or
     * not. State 2 is reached only through state 1, which only type 0 sets after loading the
     * images drawSoftKeys needs.
     */
    public final void update() {
        byte key = InputState.getKey();
        switch (this.state) {
        case 1:
            if (key == 0) {
                this.state = 2;
            } else if (key == 1) {
                game.navigate(0, 1);
            }
            break;
        case 2:
            if (key == 0) {
                // Both branches end in exitApp. With the cmccURL property set, that URL is
                // requested first, then the one-second sleep runs and any exception from it is
                // swallowed.
                if (game.platform.getProperty("cmccURL") != null) {
                    game.platform.platformRequest(game.platform.getProperty("cmccURL"));
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) { }
                    game.exitApp();
                } else {
                    game.exitApp();
                }
            } else if (key == 1) {
                game.exitApp();
            }
            break;
        case 3:
            // Key 0 tries, in this order: with qqid set, the GameCenterUrl property, or navigate
            // if that is absent; without qqid, Config.fallbackUrl; with neither, navigate. Each
            // URL request is followed by the one-second sleep and exit.
            if (key == 0) {
                if (game.platform.getProperty("qqid") != null) {
                    if (game.platform.getProperty("GameCenterUrl") != null) {
                        game.platform.platformRequest(game.platform.getProperty("GameCenterUrl"));
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) { }
                        game.exitApp();
                    } else {
                        game.navigate(0, 1);
                    }
                } else if (Config.fallbackUrl != null) {
                    game.platform.platformRequest(Config.fallbackUrl);
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) { }
                    game.exitApp();
                } else {
                    game.navigate(0, 1);
                }
            } else if (key == 1) {
                game.navigate(0, 1);
            }
            break;
        }
        InputState.clearKey();
    }

    // The encounter to fight; 0 is the map's default.
    public static int getEncounterId() {
        return 0;
    }

    /**
     * Stand-in for the battle system, which these sources do not hold: it reports the fight it is
     * handed, { "fight", ?, ?, encounter id, enemy count, enemy ids... }, and the map goes on.
     */
    public static void startFight(String[] args, boolean flag) {
        // Reads args[3] and the entries from index 5 on, skipping args[4]. { "fight", "a", "b",
        // "7", "2", "11", "12" } prints "fight: encounter 7, enemies 11 12"; fewer than four
        // entries throws.
        StringBuffer ids = new StringBuffer();
        for (int i = 5; i < args.length; ++i) {
            ids.append(' ').append(args[i]);
        }
        System.out.println("fight: encounter " + args[3] + ", enemies" + ids);
    }
}
