package unnamed;

/**
 * Which frames of a 26x50 sprite sheet show. The sheet holds the facings up, right, down, left in
 * turn, each with framesPerFacing frames: the first stands, the others walk.
 */
public final class Animation {
    private int framesPerFacing;

    public Animation(int framesPerFacing) {
        this.framesPerFacing = framesPerFacing;
    }

    public int frame(int facing, int step) {
        return facing * this.framesPerFacing + step % this.framesPerFacing;
    }
}
