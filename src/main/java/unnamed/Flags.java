package unnamed;

public final class Flags {
    // Set when a setting changed.
    public static boolean dirty;
}
