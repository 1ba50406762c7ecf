package unnamed;

public final class SpeedTable {
    // Pixels a frame, for cspeed. Each divides the 16-pixel tile.
    public static final byte[] MOVE_SPEEDS = { 1, 2, 4, 8, 16 };
    // Frames each walking frame shows, for aspeed.
    public static final byte[] ANIM_SPEEDS = { 8, 4, 2, 1 };
}
