package unnamed;

public final class Settings {
    // 0 is sound off; the splash raises it to 1 when sound is turned on.
    public static int hapticLevel;
}
