package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's default 176x220 device in the test JVM, headless as org.microemu.app.Headless
 * sets it up, and the game started on it with the .jad properties a test gives. Records the
 * platform requests and the MIDlet's end.
 */
final class Host {
    static String requested;
    static boolean destroyed;
    private static HostEmulator emulator;
    private static Image screen;

    private static final class HostEmulator extends Common {
        HostEmulator(EmulatorContext context) {
            super(context);
        }

        void setJad(String text) throws Exception {
            jad.clear();
            jad.read(new ByteArrayInputStream(text.getBytes("UTF-8")));
        }

        public void notifyDestroyed(MIDletContext context) {
            destroyed = true;
        }
    }

    /** A new game on the splash, the .jad holding the given "Name: value" lines. */
    static GameCanvas start(String... jadLines) throws Exception {
        if (emulator == null) {
            EmulatorContext context = new EmulatorContext() {
                private DisplayComponent displayComponent = new NoUiDisplayComponent();
                private InputMethod inputMethod = new J2SEInputMethod();
                private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return displayComponent;
                }

                public InputMethod getDeviceInputMethod() {
                    return inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fontManager;
                }

                public InputStream getResourceAsStream(String name) {
                    return Host.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    requested = url;
                    return false;
                }
            };
            emulator = new HostEmulator(context);
            ArrayList params = new ArrayList();
            params.add("--rms");
            params.add("memory");
            emulator.initParams(params,
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
        }
        StringBuffer jad = new StringBuffer("MIDlet-Name: unnamed\n");
        for (int i = 0; i < jadLines.length; ++i) {
            jad.append(jadLines[i]).append('\n');
        }
        emulator.setJad(jad.toString());
        requested = null;
        destroyed = false;
        InputState.clearKeys();
        ExitPrompt.sceneItems.removeAllElements();
        return new GameCanvas(new GameMIDlet());
    }

    /** A new game, past the splash, on the start map. */
    static GameCanvas onMap() throws Exception {
        GameCanvas game = start();
        game.navigate(0, 1);
        return game;
    }

    /** n frames of the game's loop: update, then paint. */
    static void frames(GameCanvas game, int n) {
        if (screen == null) {
            screen = Image.createImage(Display.screenWidth, Display.screenHeight);
        }
        for (int i = 0; i < n; ++i) {
            game.tick();
            game.paint(screen.getGraphics());
        }
    }

    /** A device key code pressed for one frame. */
    static void tap(GameCanvas game, int keyCode) {
        game.keyPressed(keyCode);
        frames(game, 1);
        game.keyReleased(keyCode);
    }

    /** A game action's key held for n frames. */
    static void hold(GameCanvas game, int action, int n) {
        game.keyPressed(game.getKeyCode(action));
        frames(game, n);
        game.keyReleased(game.getKeyCode(action));
    }

    /** Whether the last frame drew the map: the exit prompts leave the top-left corner black. */
    static boolean showsMap() {
        return pixel(2, 2) != 0;
    }

    /** The last frame's colour at x, y. */
    static int pixel(int x, int y) {
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }

    /** What the game prints while the task runs. */
    static String printed(Runnable task) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes));
        try {
            task.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }
}
