/*
 * Tests that drive the game's map through the Host helper by holding keys and running frames, then
 * check the player's tile and pixel position, the map's tile layers, the view offsets and which
 * images are loaded. Each test starts on map 0 with Host.onMap and reads state through the static
 * GameCanvas.map. Tests that change shared static state on ExitPrompt undo it themselves: one
 * zeroes transitionCount before counting, another empties decals in a finally block.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MapTest {

    /**
     * Builds the same "goto" command array (map id, tile x, tile y, direction) that map spawn data
     * holds, so the tests jump the player exactly as an event tile would.
     */
    private static void go(GameCanvas game, int map, int x, int y, int dir) {
        game.show(new String[] { "goto", "" + map, "" + x, "" + y, "" + dir }, false);
    }

    @Test
    public void keysWalkThePlayerATileAStepUntilAWall() throws Exception {
        GameCanvas game = Host.onMap();
        Sprite player = GameCanvas.map.playerSprite;
        Host.hold(game, Canvas.RIGHT, 1);
        Host.frames(game, 4);
        // Tiles are 16 pixels, so x 64 means the player has reached column 4.
        assertEquals(4 * 16, player.x);
        assertEquals(3, player.tileY);
        // (3, 0) is wall: two steps up, then it stands.
        Host.hold(game, Canvas.UP, 16);
        assertEquals(1, player.tileY);
        assertEquals(16, player.y);
        // topTiles is row-major with width 20, so index 1 * 20 + 4 is tile (4, 1); the player
        // marks the tile it stands on with 10 and leaves 0 behind at (4, 3).
        assertEquals(10, GameCanvas.map.topTiles[1 * 20 + 4]);
        assertEquals(0, GameCanvas.map.topTiles[3 * 20 + 4]);
    }

    @Test
    public void eventTilesChangeTheMapAndBack() throws Exception {
        GameCanvas game = Host.onMap();
        go(game, 0, 16, 15, 1);
        // Walking right from (16, 15) reaches (17, 15), whose spawn is goto map 1 at (4, 3), so x
        // ends at 4 * 16.
        Host.hold(game, Canvas.RIGHT, 5);
        assertEquals(1, GameCanvas.map.mapId);
        assertEquals(4 * 16, GameCanvas.map.playerSprite.x);
        assertEquals(1, GameCanvas.map.sprites.size());
        // Switching to map 1 drops map 0's sprite sheet and clears showClouds; walking back
        // restores both.
        assertNull("map 0's sprite sheets are unloaded", ImageCache.getImage("sprite_1"));
        assertFalse(ExitPrompt.showClouds);
        Host.hold(game, Canvas.LEFT, 13);
        assertEquals(0, GameCanvas.map.mapId);
        assertEquals(16 * 16, GameCanvas.map.playerSprite.x);
        assertNotNull(ImageCache.getImage("sprite_1"));
        assertTrue(ExitPrompt.showClouds);
    }

    @Test
    public void loadReadsTheRecordsRulesSpritesAndEncounters() throws Exception {
        GameCanvas game = Host.onMap();
        GameMap map = GameCanvas.map;
        assertEquals(20, map.width);
        assertEquals(18, map.height);
        assertNotNull(map.overlayTiles);
        assertEquals("mappic_1", map.mapPicName);
        assertArrayEquals(new short[] { 7, 3, 60, 50, 40, 5, 40, 50, 60 }, map.spawnData);
        // findSpawn returns an array whose first element is the tile's command; a tile without an
        // event gives null.
        assertArrayEquals(new String[] { "goto", "1", "4", "3", "3" }, (String[]) map.findSpawn(17, 15)[0]);
        assertNull(map.findSpawn(16, 15));
        assertEquals(4, map.sprites.size());
        Sprite guard = map.findSprite(2);
        assertEquals(3 * 16, guard.x);
        // The guard marks its tile (3, 8) in topTiles with 12, the mark that removeSprite later
        // clears.
        assertEquals(12, map.topTiles[8 * 20 + 3]);
        assertNotNull(guard.actionScene);
        assertTrue(map.findSprite(1).auto);
        assertEquals(0, map.findSprite(0).id);
        // The player sprite is kept last in the sprite list.
        assertEquals(map.playerSprite, map.sprites.lastElement());
    }

    @Test
    public void aWallWithOneSideOpenIsSteppedAroundSideways() throws Exception {
        GameCanvas game = Host.onMap();
        // Wall at (5..7, 6); (4, 7) and (4, 6) are open, (6, 6) is not.
        go(game, 0, 5, 7, 0);
        Sprite player = GameCanvas.map.playerSprite;
        Host.hold(game, Canvas.UP, 12);
        assertEquals(4, player.tileX);
        assertEquals(6, player.tileY);
        // Between two walls there is no way round.
        go(game, 0, 6, 7, 0);
        player = GameCanvas.map.playerSprite;
        // setTile takes layer, x, y, value; value 7 on layer 2 closes (5, 7) and (7, 7) so neither
        // side step is open.
        GameCanvas.map.setTile(2, 5, 7, 7);
        GameCanvas.map.setTile(2, 7, 7, 7);
        Host.hold(game, Canvas.UP, 13);
        assertEquals(6, player.tileX);
        assertEquals(7, player.tileY);
    }

    @Test
    public void theViewFollowsThePlayerInsideTheEdgesAndCentresANarrowMap() throws Exception {
        GameCanvas game = Host.onMap();
        Host.frames(game, 1);
        assertEquals(0, GameCanvas.map.offsetX);
        assertEquals(0, GameCanvas.map.offsetY);
        go(game, 0, 10, 9, 2);
        Host.frames(game, 1);
        // With the player at tile (10, 9) the view centres on it: half the 176-pixel screen, 88,
        // minus the player's 160 pixels, with a further fixed shift.
        assertEquals(88 - 160 - 13, GameCanvas.map.offsetX);
        assertEquals(110 - 144 - 25 + 16, GameCanvas.map.offsetY);
        go(game, 0, 18, 16, 2);
        Host.frames(game, 1);
        // Near the far corner the offset clamps to screen minus map size: 176 - 320 = -144 and 220
        // - 288 = -68.
        assertEquals(176 - 320, GameCanvas.map.offsetX);
        assertEquals(220 - 288, GameCanvas.map.offsetY);
        go(game, 1, 4, 3, 3);
        Host.frames(game, 1);
        // Map 1 is 128 by 96 pixels, smaller than the screen, so it is centred: (176 - 128) / 2 =
        // 24 and (220 - 96) / 2 = 62.
        assertEquals((176 - 128) / 2, GameCanvas.map.offsetX);
        assertEquals((220 - 96) / 2, GameCanvas.map.offsetY);
    }

    @Test
    public void aTransitionScrollsAtItsSpeedAndEndsAtTheEdge() throws Exception {
        GameCanvas game = Host.onMap();
        Host.frames(game, 1);
        GameMap map = GameCanvas.map;
        ExitPrompt.transitionCount = 0;
        // Starting a transition drops the player sprite and raises transitionCount; each frame
        // then moves the offsets toward the target, here -4 and -1 in the first frame.
        map.startTransition(200, 150, 4);
        assertNull(map.playerSprite);
        assertEquals(1, ExitPrompt.transitionCount);
        Host.frames(game, 1);
        assertEquals(-4, map.offsetX);
        assertEquals(-1, map.offsetY);
        Host.frames(game, 40);
        assertEquals(88 - 200, map.offsetX);
        assertEquals(0, ExitPrompt.transitionCount);
        // A target past the map edge at speed 0 lands on the clamped edge in one frame and still
        // clears the count.
        map.startTransition(1000, 1000, 0);
        Host.frames(game, 1);
        assertEquals(176 - 320, map.offsetX);
        assertEquals(220 - 288, map.offsetY);
        assertEquals(0, ExitPrompt.transitionCount);
    }

    @Test
    public void tilesSpritesAndThePlayersImageChange() throws Exception {
        GameCanvas game = Host.onMap();
        GameMap map = GameCanvas.map;
        Host.frames(game, 1);
        map.setTile(2, 3, 4, 7);
        assertTrue(map.dirty);
        // The tile written on layer 2 at (3, 4) stops the downward walk at row 3.
        Host.hold(game, Canvas.DOWN, 8);
        assertEquals(3, map.playerSprite.tileY);
        map.setTile(0, 3, 4, 3);
        assertEquals(3, map.tiles[4 * 20 + 3]);

        map.setPlayerSprite("sprite_2");
        assertEquals("sprite_2", map.playerSprite.imageName);
        Sprite guard = map.findSprite(2);
        map.removeSprite(2);
        assertNull(map.findSprite(2));
        assertEquals(0, map.topTiles[8 * 20 + 3]);
        map.addSprite(guard);
        // The second add of the same sprite is ignored, so the list is back to its original 4.
        map.addSprite(guard);
        assertEquals(4, map.sprites.size());
        // A frame is drawn after the edits to check rendering still runs.
        Host.frames(game, 1);
    }

    @Test
    public void overlayTilesComeFromTheTileSheetWhenFacesAreDrawnBelow() throws Exception {
        GameCanvas game = Host.onMap();
        GameMap map = GameCanvas.map;
        int roof = 0;
        // Finds the first overlay tile with a positive value; the loop expects map 0 to have one.
        while (map.overlayTiles[roof] <= 0) {
            ++roof;
        }
        // Screen centre of that tile: view offset plus column or row times 16, plus half a tile.
        int x = map.offsetX + roof % map.width * 16 + 8;
        int y = map.offsetY + roof / map.width * 16 + 8;
        Host.frames(game, 1);
        int roofColour = Host.pixel(x, y);
        ExitPrompt.decals.addElement(new Integer(50));
        ExitPrompt.decals.addElement(new Integer(1));
        ExitPrompt.decals.addElement(new Integer(0));
        ExitPrompt.decals.addElement(new Integer(0));
        try {
            Host.frames(game, 1);
        } finally {
            ExitPrompt.decals.removeAllElements();
        }
        // The pixel over the overlay tile is unchanged after the decal is drawn, so the overlay
        // still draws on top of it.
        assertEquals(roofColour, Host.pixel(x, y));
    }
}
