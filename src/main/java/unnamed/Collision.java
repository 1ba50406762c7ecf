/*
 * Tests whether a sprite may enter a tile: inside the map, and the sprite passable or the tile
 * below 7.
 */
package unnamed;

public final class Collision {

    // As SpriteMover.canMoveTo, without recording what blocks.
    public static boolean isClear(Sprite sprite, int tileX, int tileY) {
        // The bounds tests come first, so the tile array is indexed only inside the map.
        return tileX >= 0 && tileX < sprite.mapWidth && tileY >= 0 && tileY < sprite.mapHeight
                && (sprite.passable || sprite.mapTiles[tileY * sprite.mapWidth + tileX] < 7);
    }
}
