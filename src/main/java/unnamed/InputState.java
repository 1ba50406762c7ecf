package unnamed;

/**
 * The game's keys: 0 the soft key under 是 (and FIRE), 1 the soft key under 否, 2 up, 3 down, 4
 * left, 5 right, 7 the menu key (*). GameCanvas feeds presses and releases.
 */
public final class InputState {
    private static byte key = -1;
    private static int held = -1;

    // The key pressed, until it is released or cleared; -1 for none.
    public static byte getKey() {
        return key;
    }

    // The key held down; -1 for none.
    public static int currentKey() {
        return held;
    }

    public static void clearKey() {
        key = -1;
    }

    public static void clearKeys() {
        key = -1;
        held = -1;
    }

    public static void press(int gameKey) {
        key = (byte) gameKey;
        held = gameKey;
    }
}
