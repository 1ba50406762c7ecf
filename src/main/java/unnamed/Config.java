package unnamed;

public final class Config {
    // With debug on, key 0 on the map runs the map's event 1.
    public static boolean debug;
    public static boolean swapKeys;
    // Opened by the quit-and-connect prompt when the .jad gives no qqid.
    public static String fallbackUrl;
}
