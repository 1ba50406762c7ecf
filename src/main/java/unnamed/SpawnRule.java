package unnamed;

/**
 * An event tile rule of the map: its scene runs when the player arrives on one of its tiles.
 */
public final class SpawnRule {
    private Object[] tilePairs;
    private Object[] scene;

    public SpawnRule(Object[] tilePairs, Object[] scene) {
        this.tilePairs = tilePairs;
        this.scene = scene;
    }

    public Object[] matchSpawn(int tileX, int tileY) {
        for (int i = 0; i < this.tilePairs.length; ++i) {
            short[] pair = (short[]) this.tilePairs[i];
            if (pair[0] == tileX && pair[1] == tileY) {
                return this.scene;
            }
        }
        return null;
    }
}
