package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images by name, animations, movers, and the current map's events. A name loaded from a .bin
 * archive picks its entry by the number after its last '_': sprite_2 is entry 2 of /sprite.bin.
 */
public final class ImageCache {
    private static Hashtable images = new Hashtable();
    private static Hashtable animations = new Hashtable();

    public static void loadImage(String path, String name) {
        loadFrames(path, name, 1);
    }

    // n frames side by side.
    public static void loadFrames(String path, String name, int n) {
        Image image = readImage(path, name);
        if (image != null) {
            images.put(name, new FrameImage(image, image.getWidth() / n, image.getHeight()));
        }
    }

    public static void loadSheet(String path, String name, int frameWidth, int frameHeight) {
        Image image = readImage(path, name);
        if (image != null) {
            images.put(name, new FrameImage(image, frameWidth, frameHeight));
        }
    }

    public static FrameImage getImage(String name) {
        return (FrameImage) images.get(name);
    }

    public static void unloadImage(String name) {
        images.remove(name);
    }

    // A failed load is printed and gives null.
    private static Image readImage(String path, String name) {
        try {
            if (path.endsWith(".png")) {
                return Image.createImage(path);
            }
            GameUtil.openResource(path, Integer.parseInt(name.substring(name.lastIndexOf('_') + 1)));
            byte[] data = new byte[GameUtil.resourceStream.available()];
            GameUtil.resourceStream.readFully(data);
            GameUtil.closeResource();
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // The name is the number of frames each facing has in the sheet.
    public static Animation loadAnimation(String name) {
        Animation animation = (Animation) animations.get(name);
        if (animation == null) {
            animation = new Animation(Integer.parseInt(name));
            animations.put(name, animation);
        }
        return animation;
    }

    // manual: the player's keys; script: the sprite's Trigger; any other name stands still.
    public static SpriteMover loadMover(String name) {
        if (name.equals("manual")) {
            return new TurnController(GameCanvas.map.game);
        }
        if (name.equals("script")) {
            return new CommandRunner(GameCanvas.map.game);
        }
        return new SpriteMover(GameCanvas.map.game);
    }

    // Event n of the current map, one command.
    public static String[] find(int n) {
        return (String[]) GameCanvas.map.events[n];
    }
}
