/*
 * Runs a start-up splash in two phases over a black screen. In the logo phase the logo and mark
 * show; after more than 20 update ticks, paint adds the sound prompt and the soft key hints and
 * sets actionPending, which lets update read key 0 (sound on) or key 1 (sound off). Either key
 * switches to the menu phase: the title shows for 20 updates, then three columns animate through
 * slideFrames, and past 100 updates the host navigates on. setLoaded(true) starts the sequence;
 * until then both phase flags are false and paint only clears the screen to black.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// cmcc splash: logo with sound prompt, then title and slide animation.
public final class SplashScreen extends BaseLayer {

    /**
     * Eleven slots parallel to imageNames. By index, as drawn: 0 is the logo-phase mark and the
     * center column's last image, 1 the logo, 2 the sound prompt, 3 the soft key strip, 4 the menu
     * background, 5 the title, 6–8 slide frames, 9 the right column's last image and 10 the left
     * column's last image.
     */
    private Image[] images;
    private String basePath;
    private String[] imageNames;
    public Player player;
    private int frameCounter;
    /**
     * Counted up in update during the logo phase and set to 0 only in the constructor.
     */
    private int logoTicks;
    private int centerIndex;
    private int leftIndex;
    private int rightIndex;
    private boolean logoVisible;
    private boolean menuVisible;
    private boolean centerActive;
    private boolean leftActive;
    private boolean rightActive;
    private boolean titleVisible;
    /**
     * Set by drawLogo, so keys are read only after the hints have been painted. It is cleared on
     * each update once the menu shows, which ends key handling.
     */
    private boolean actionPending;
    private int[] slideFrames;
    private GameCanvas host;

    public SplashScreen(final GameCanvas host) {
        super(host);
        this.player = null;
        this.images = new Image[11];
        this.basePath = "/cmcc/";
        this.imageNames = new String[] {
                "cmcc.png", "logo.png", "sound.png", "soft.png",
                "bg.png", "title.png", "m0.png", "m1.png", "m2.png", "cp.png", "sp.png"
        };
        this.logoTicks = 0;
        this.centerIndex = 0;
        this.leftIndex = 0;
        this.rightIndex = 0;
        // Per-column script of 51 entries, indexed by centerIndex, leftIndex and rightIndex.
        // Indices 0–40 are image slots alternating 7 and 6 (7 at even indices), and 41–47
        // alternate slot 8 with -1 for a blank frame. Indices 48–50 are y centers H/2+5, H/2+2 and
        // H/2, which drop the column's last image into place; they are computed once, from
        // Display.height at construction.
        this.slideFrames = new int[] {
                7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6,
                7, 6, 7, 6, 7, 6, 7, 6, 7, 8, -1, 8, -1, 8, -1, 8,
                Display.height / 2 + 5, Display.height / 2 + 2, Display.height / 2
        };
        this.host = host;
    }

    /**
     * true loads every image, and a failed load leaves that slot null. false drops all image
     * references. Starting indices 34, 20 and 0 stagger the columns: center reaches 50 after 16
     * advances, left after 30, right after 50.
     */
    public final void setLoaded(final boolean loaded) {
        if (loaded) {
            for (int i = 0; i < this.images.length; ++i) {
                try {
                    this.images[i] = Image.createImage(this.basePath + this.imageNames[i]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            this.logoVisible = true;
            this.menuVisible = false;
            this.centerActive = true;
            this.leftActive = true;
            this.rightActive = true;
            this.actionPending = false;
            this.titleVisible = false;
            this.centerIndex = 34;
            this.leftIndex = 20;
            this.rightIndex = 0;
        } else {
            for (int i = 0; i < this.images.length; ++i) {
                if (this.images[i] != null) {
                    this.images[i] = null;
                }
            }
        }
        // frameCounter resets on both load and unload; it drives the title and exit timing in
        // update.
        this.frameCounter = 0;
    }

    // Logo centered above the cmcc mark, soft key hints at the
    // bottom that follow handedness.
    private void drawLogo(final Graphics g) {
        g.drawImage(this.images[1],
                (Display.width - this.images[1].getWidth()) / 2,
                Display.height / 2 - this.images[1].getHeight() - 10,
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.images[0],
                (Display.width - this.images[0].getWidth()) / 2,
                Display.height / 2 + 10,
                Graphics.TOP | Graphics.LEFT);
        // The hints appear once logoTicks exceeds 20, so from the 21st update of the logo phase
        // on. The sound prompt's y depends on the soft strip, image 3: it sits half that strip's
        // height plus 4 above the bottom.
        if (this.logoTicks > 20) {
            final int softY = Display.height - this.images[3].getHeight() / 2 - 4;
            g.drawImage(this.images[2],
                    (Display.width - this.images[2].getWidth()) / 2,
                    softY,
                    Graphics.TOP | Graphics.LEFT);
            g.setClip(0, Display.height - this.images[3].getHeight() / 4,
                    this.images[3].getWidth(), this.images[3].getHeight() / 4);
            // Each bottom corner is clipped to a band a quarter of the strip's height. Drawing at
            // height − h/4 shows the strip's first quarter, and drawing at height − h/2 shows its
            // second; left-handed puts the first quarter on the left, otherwise on the right. With
            // h = 64 the bands are rows 0–15 and 16–31.
            if (Display.leftHanded) {
                g.setClip(0, Display.height - this.images[3].getHeight() / 4,
                        this.images[3].getWidth(), this.images[3].getHeight() / 4);
                g.drawImage(this.images[3], 0,
                        Display.height - this.images[3].getHeight() / 4,
                        Graphics.TOP | Graphics.LEFT);
                g.setClip(Display.width - this.images[3].getWidth(),
                        Display.height - this.images[3].getHeight() / 4,
                        this.images[3].getWidth(), this.images[3].getHeight() / 4);
                g.drawImage(this.images[3],
                        Display.width - this.images[3].getWidth(),
                        Display.height - this.images[3].getHeight() / 4 * 2,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(0, Display.height - this.images[3].getHeight() / 4,
                        this.images[3].getWidth(), this.images[3].getHeight() / 4);
                g.drawImage(this.images[3], 0,
                        Display.height - this.images[3].getHeight() / 4 * 2,
                        Graphics.TOP | Graphics.LEFT);
                g.setClip(Display.width - this.images[3].getWidth(),
                        Display.height - this.images[3].getHeight() / 4,
                        this.images[3].getWidth(), this.images[3].getHeight() / 4);
                g.drawImage(this.images[3],
                        Display.width - this.images[3].getWidth(),
                        Display.height - this.images[3].getHeight() / 4,
                        Graphics.TOP | Graphics.LEFT);
            }
            this.actionPending = true;
        }
    }

    /**
     * The background is centered 8 px below the middle. While titleVisible is set, the title
     * replaces the slides.
     */
    private void drawMenu(final Graphics g) {
        g.drawImage(this.images[4],
                (Display.width - this.images[4].getWidth()) / 2,
                Display.height / 2 - this.images[4].getHeight() / 2 + 8,
                Graphics.TOP | Graphics.LEFT);
        if (this.titleVisible) {
            g.drawImage(this.images[5],
                    Display.width / 2 - this.images[5].getWidth() / 2,
                    Display.height / 2 - this.images[5].getHeight() / 2,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            this.drawSlides(g);
        }
    }

    // Three-column slide animation driven by slideFrames
    private void drawSlides(final Graphics g) {
        // Each active column draws by index range: below 41, the table's image slot; from 41 to
        // 47, the same unless the entry is -1; from 48 on, its last image at the table's y. After
        // drawing index 50, the last entry, the column is deactivated and its index reset to 0.
        // The columns sit at the center, 52 px left of it and 52 px right of it.
        if (this.centerActive) {
            if (this.centerIndex < 41) {
                g.drawImage(this.images[this.slideFrames[this.centerIndex]],
                        Display.width / 2 - this.images[this.slideFrames[this.centerIndex]].getWidth() / 2,
                        Display.height / 2 - this.images[this.slideFrames[this.centerIndex]].getHeight() / 2,
                        Graphics.TOP | Graphics.LEFT);
            } else if (this.centerIndex < 48) {
                if (this.slideFrames[this.centerIndex] != -1) {
                    g.drawImage(this.images[this.slideFrames[this.centerIndex]],
                            Display.width / 2 - this.images[this.slideFrames[this.centerIndex]].getWidth() / 2,
                            Display.height / 2 - this.images[this.slideFrames[this.centerIndex]].getHeight() / 2,
                            Graphics.TOP | Graphics.LEFT);
                }
            } else {
                g.drawImage(this.images[0],
                        Display.width / 2 - this.images[0].getWidth() / 2,
                        this.slideFrames[this.centerIndex] - this.images[0].getHeight() / 2,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (this.centerIndex == this.slideFrames.length - 1) {
                this.centerActive = false;
                this.centerIndex = 0;
            }
        }
        if (this.leftActive) {
            if (this.leftIndex < 41) {
                g.drawImage(this.images[this.slideFrames[this.leftIndex]],
                        Display.width / 2 - this.images[this.slideFrames[this.leftIndex]].getWidth() / 2 - 52,
                        Display.height / 2 - this.images[this.slideFrames[this.leftIndex]].getHeight() / 2,
                        Graphics.TOP | Graphics.LEFT);
            } else if (this.leftIndex < 48) {
                if (this.slideFrames[this.leftIndex] != -1) {
                    g.drawImage(this.images[this.slideFrames[this.leftIndex]],
                            Display.width / 2 - this.images[this.slideFrames[this.leftIndex]].getWidth() / 2 - 52,
                            Display.height / 2 - this.images[this.slideFrames[this.leftIndex]].getHeight() / 2,
                            Graphics.TOP | Graphics.LEFT);
                }
            } else {
                g.drawImage(this.images[10],
                        Display.width / 2 - this.images[10].getWidth() / 2 - 52,
                        this.slideFrames[this.leftIndex] - this.images[10].getHeight() / 2,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (this.leftIndex == this.slideFrames.length - 1) {
                this.leftActive = false;
                this.leftIndex = 0;
            }
        }
        if (this.rightActive) {
            if (this.rightIndex < 41) {
                g.drawImage(this.images[this.slideFrames[this.rightIndex]],
                        Display.width / 2 - this.images[this.slideFrames[this.rightIndex]].getWidth() / 2 + 52,
                        Display.height / 2 - this.images[this.slideFrames[this.rightIndex]].getHeight() / 2,
                        Graphics.TOP | Graphics.LEFT);
            } else if (this.rightIndex < 48) {
                if (this.slideFrames[this.rightIndex] != -1) {
                    g.drawImage(this.images[this.slideFrames[this.rightIndex]],
                            Display.width / 2 - this.images[this.slideFrames[this.rightIndex]].getWidth() / 2 + 52,
                            Display.height / 2 - this.images[this.slideFrames[this.rightIndex]].getHeight() / 2,
                            Graphics.TOP | Graphics.LEFT);
                }
            } else {
                g.drawImage(this.images[9],
                        Display.width / 2 - this.images[9].getWidth() / 2 + 52,
                        this.slideFrames[this.rightIndex] - this.images[9].getHeight() / 2,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (this.rightIndex == this.slideFrames.length - 1) {
                this.rightActive = false;
                this.rightIndex = 0;
            }
        }
        // A finished column keeps showing its last image at the vertical center, the y the table
        // ends on, so the switch to this static draw does not move it.
        if (!this.leftActive) {
            g.drawImage(this.images[10],
                    Display.width / 2 - this.images[10].getWidth() / 2 - 52,
                    Display.height / 2 - this.images[10].getHeight() / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
        if (!this.centerActive) {
            g.drawImage(this.images[0],
                    Display.width / 2 - this.images[0].getWidth() / 2,
                    Display.height / 2 - this.images[0].getHeight() / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
        if (!this.rightActive) {
            g.drawImage(this.images[9],
                    Display.width / 2 - this.images[9].getWidth() / 2 + 52,
                    Display.height / 2 - this.images[9].getHeight() / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    // Plays /cmcc/sound.mid once when sound is switched on
    private void playSound() {
        try {
            // The stream is looked up through String's class using the absolute path, and a loop
            // count of 1 plays the tune once. If getControl returns null, the setLevel call throws
            // into the catch, leaving a realized player that is still started below.
            this.player = Manager.createPlayer(
                    "/cmcc/sound.mid".getClass().getResourceAsStream("/cmcc/sound.mid"),
                    "audio/midi");
            this.player.realize();
            ((VolumeControl) this.player.getControl("VolumeControl")).setLevel(100);
            this.player.setLoopCount(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // start is not called on a player already running. A failed start drops the player.
        if (this.player != null && this.player.getState() != Player.STARTED) {
            try {
                this.player.start();
            } catch (Exception e) {
                e.printStackTrace();
                this.player = null;
            }
        }
    }

    public final void paint(final Graphics g) {
        // Clears the whole screen to black before the phase draw. The clip reset also undoes the
        // corner clips that drawLogo leaves.
        g.setClip(0, 0, Display.width, Display.height);
        g.setColor(0);
        g.fillRect(0, 0, Display.width, Display.height);
        if (this.logoVisible) {
            this.drawLogo(g);
        }
        if (this.menuVisible) {
            this.drawMenu(g);
        }
    }

    public final void update() {
        final byte key;
        if (this.logoVisible) {
            ++this.logoTicks;
        }
        if (this.menuVisible) {
            this.actionPending = false;
            ++this.frameCounter;
            if (!this.titleVisible) {
                // Indices advance one per update only after the title clears. That first happens
                // on the update that takes frameCounter to 22, because the title flag drops at the
                // end of update 21, so advance k lands at 21 + k. Center, starting at 34, ends at
                // 37; left, from 20, at 51; right, from 0, at 71, all before the exit at 101.
                ++this.centerIndex;
                ++this.leftIndex;
                ++this.rightIndex;
            }
        }
        // Key 0 and key 1 both end the logo phase with the title showing, and both set
        // Flags.dirty. Key 0 also plays the sound and calls Haptics.vibrate with hapticLevel*33,
        // raising a zero level to 1 first, which gives 33. Key 1 calls vibrate(0) and sets the
        // level to 0.
        if (this.actionPending) {
            if ((key = InputState.getKey()) == 0) {
                this.logoVisible = false;
                this.menuVisible = true;
                this.titleVisible = true;
                this.playSound();
                if (Settings.hapticLevel == 0) {
                    Settings.hapticLevel = 1;
                }
                Haptics.vibrate(Settings.hapticLevel * 33);
                Flags.dirty = true;
            }
            if (key == 1) {
                this.logoVisible = false;
                this.menuVisible = true;
                this.titleVisible = true;
                Haptics.vibrate(0);
                Settings.hapticLevel = 0;
                Flags.dirty = true;
            }
        }
        // The check runs on every update once the count exceeds 100; a failed close drops the
        // player reference before navigate.
        if (this.frameCounter > 100) {
            if (this.player != null) {
                try {
                    this.player.close();
                } catch (Exception e) {
                    this.player = null;
                }
            }
            this.host.navigate(0, 1);
        }
        if (this.frameCounter > 20) {
            this.titleVisible = false;
        }
    }
}
