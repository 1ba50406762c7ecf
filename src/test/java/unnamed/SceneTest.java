/*
 * Tests for sprite scripts, bumping a scripted guard, random encounters, pausing, the face cache
 * and QueueNode keys. Most run real frames through Host and compare map and sprite state; fight
 * results are checked through text captured by Host.printed. The face test changes the static
 * Display.faceCacheSize and sets it back to 4 at its end.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SceneTest {

    /**
     * Builds sprite 5 at tile (8, 12) whose Trigger holds the script split on ';' and ' ', and
     * attaches it to the 20 by 18 map's topTiles so walls and sprites block it.
     */
    private static Sprite scripted(GameCanvas game, String script) {
        Sprite sprite = new Sprite((byte) 5, "test", 8 * 16, 12 * 16, (byte) 1, (byte) 1, (byte) 4, (byte) 4,
                ImageCache.loadAnimation("2"), "sprite_1", new CommandRunner(game),
                new Trigger(GameUtil.split(script, ';', ' ')), (byte) 2, null);
        sprite.setMap(20, 18, GameCanvas.map.topTiles);
        return sprite;
    }

    @Test
    public void thePatrolWalksItsScriptAndStartsOver() throws Exception {
        GameCanvas game = Host.onMap();
        Sprite patrol = GameCanvas.map.findSprite(1);
        Host.frames(game, 13);
        assertEquals(11, patrol.tileX);
        assertEquals(11 * 16, patrol.x);
        // turn 2, then wait 8 steps of 4 frames.
        Host.frames(game, 31);
        assertEquals(11, patrol.tileX);
        // The patrol's script walks it from column 11 to column 8, then back to 11 after 44 more
        // frames, so the script loops.
        Host.frames(game, 12);
        assertEquals(8 * 16, patrol.x);
        Host.frames(game, 44);
        assertEquals(11 * 16, patrol.x);
    }

    @Test
    public void bumpingTheGuardTurnsItAndRunsItsScene() throws Exception {
        final GameCanvas game = Host.onMap();
        // The player stands at (3, 7) just above the guard at (3, 8), so holding DOWN bumps the
        // guard instead of moving.
        game.show(new String[] { "goto", "0", "3", "7", "2" }, false);
        Sprite guard = GameCanvas.map.findSprite(2);
        String printed = Host.printed(new Runnable() {
            public void run() {
                Host.hold(game, Canvas.DOWN, 2);
            }
        });
        assertEquals("fight: encounter 9, enemies 9\n", printed);
        // restoreAnim stays 1 during the bump frame and is reset to -1 by the next frame.
        assertEquals(1, guard.restoreAnim);
        assertEquals(7, GameCanvas.map.playerSprite.tileY);
        Host.frames(game, 1);
        assertEquals(-1, guard.restoreAnim);
    }

    @Test
    public void encountersComeAfterTheTimerAndPickEnemiesByWeight() throws Exception {
        Host.onMap();
        final GameMap map = GameCanvas.map;
        map.encounterTimer = 0;
        // From a timer of 0 the first call does not fight and the second does.
        assertEquals("", Host.printed(new Runnable() {
            public void run() {
                map.tryEncounter();
            }
        }));
        String printed = Host.printed(new Runnable() {
            public void run() {
                map.tryEncounter();
            }
        });
        assertTrue(printed, printed.matches("fight: encounter 7, enemies( [35]){1,3}\n"));
        // After a fight the timer restarts somewhere from 18 up to 25.
        assertTrue(map.encounterTimer >= 18 && map.encounterTimer < 26);
        final StringBuffer fights = new StringBuffer();
        for (int i = 0; i < 200; ++i) {
            // A timer of -1 forces a fight on every call; 200 fights give room to see both enemy
            // ids and groups of one and three.
            map.encounterTimer = -1;
            fights.append(Host.printed(new Runnable() {
                public void run() {
                    map.tryEncounter();
                }
            }));
        }
        String all = fights.toString();
        assertTrue(all.indexOf(" 3") > 0 && all.indexOf(" 5") > 0);
        assertTrue(all.matches("(?s).*enemies [35]\n.*") && all.matches("(?s).*enemies [35] [35] [35]\n.*"));
        // A map with no encounter data never fights.
        GameCanvas.map.game.show(new String[] { "goto", "1", "4", "3", "3" }, false);
        map.encounterTimer = -1;
        assertEquals("", Host.printed(new Runnable() {
            public void run() {
                map.tryEncounter();
            }
        }));
    }

    @Test
    public void scriptCommandsSetHeadingStepsAndSpeed() throws Exception {
        GameCanvas game = Host.onMap();
        CommandRunner runner = new CommandRunner(game);
        Sprite sprite = scripted(game, "xmoveto 5;ymoveto 15;cspeed 3;wait 6;over;xmove 1");
        // Each onMoveStart runs script commands for one move: xmoveto 5 from column 8 heads dir 3
        // for 3 steps, ymoveto 15 from row 12 heads dir 2 for 3 steps.
        runner.onMoveStart(sprite);
        assertEquals(3, sprite.dir);
        assertEquals(3, sprite.steps);
        runner.onMoveStart(sprite);
        assertEquals(2, sprite.dir);
        assertEquals(3, sprite.steps);
        // cspeed 3 and wait 6 are both handled in this single call, giving speed 8, dir 4 and 6
        // steps.
        runner.onMoveStart(sprite);
        assertEquals(8, sprite.speed);
        assertEquals(4, sprite.dir);
        assertEquals(6, sprite.steps);
        sprite.steps = 0;
        // "over" sets finished and dir 1, and the trailing xmove 1 then leaves steps at 0.
        runner.onMoveStart(sprite);
        assertTrue(sprite.finished);
        assertEquals(1, sprite.dir);
        runner.onMoveStart(sprite);
        assertEquals(0, sprite.steps);
    }

    @Test
    public void pauseStopsAllButFreeSpritesUntilContinue() throws Exception {
        GameCanvas game = Host.onMap();
        Sprite keeper = GameCanvas.map.findSprite(3);
        Sprite patrol = GameCanvas.map.findSprite(1);
        Sprite player = GameCanvas.map.playerSprite;
        int frames = 0;
        // Runs frames until a script raises pauseDepth, giving up after 300 frames.
        while (game.pauseDepth == 0 && frames++ < 300) {
            Host.frames(game, 1);
        }
        assertEquals(1, game.pauseDepth);
        int patrolX = patrol.x;
        // While paused the player and the patrol stand still but the keeper keeps walking.
        Host.hold(game, Canvas.RIGHT, 9);
        assertTrue(player.paused);
        assertEquals(3 * 16, player.x);
        assertEquals(patrolX, patrol.x);
        assertTrue(keeper.tileY > 2);
        Host.frames(game, 30);
        assertEquals(0, game.pauseDepth);
        assertEquals(2, keeper.tileY);
        Host.hold(game, Canvas.RIGHT, 2);
        assertFalse(player.paused);
        assertEquals(4, player.tileX);
    }

    @Test
    public void facesKeepTheMostRecentAndDropTheLeastRecentlyUsed() throws Exception {
        GameCanvas game = Host.onMap();
        FaceCache.clear();
        // With room for three faces, the order 1, 2, 31, 1, 4 leaves Face_4, Face_1, Face_31
        // newest first and evicts Face_2 along with its image.
        Display.faceCacheSize = 3;
        FaceCache.getFace(1);
        FaceCache.getFace(2);
        FaceCache.getFace(31);
        FaceCache.getFace(1);
        FaceCache.getFace(4);
        assertEquals("Face_4 Face_1 Face_31", FaceCache.faceCache.elementAt(0) + " " + FaceCache.faceCache.elementAt(1)
                + " " + FaceCache.faceCache.elementAt(2));
        assertNull(ImageCache.getImage("Face_2"));
        assertEquals(24, FaceCache.getFace(31).getWidth());
        // Decals below and above the sprites are drawn from the cache.
        ExitPrompt.decals.addElement(new Integer(10));
        ExitPrompt.decals.addElement(new Integer(2));
        ExitPrompt.decals.addElement(new Integer(3));
        ExitPrompt.decals.addElement(new Integer(4));
        ExitPrompt.decals.addElement(new Integer(60));
        ExitPrompt.decals.addElement(new Integer(40));
        ExitPrompt.decals.addElement(new Integer(5));
        ExitPrompt.decals.addElement(new Integer(4));
        Host.frames(game, 1);
        // Drawing the decals uses faces 2 and 40, moving Face_40 to the front and reloading Face_2
        // behind it.
        assertEquals("Face_40", FaceCache.faceCache.elementAt(0));
        assertEquals("Face_2", FaceCache.faceCache.elementAt(1));
        Display.faceCacheSize = 4;
    }

    @Test
    public void queueNodesAreOneEntryPerKey() {
        Hashtable table = new Hashtable();
        // QueueNode keys with the same first value are one entry, so the later put replaces
        // "first" with "second".
        table.put(new QueueNode(3, false, false, new Object[] { "a" }), "first");
        table.put(new QueueNode(3, true, true, null), "second");
        table.put(new QueueNode(4, false, false, null), "other");
        assertEquals(2, table.size());
        assertEquals("second", table.get(new QueueNode(3, false, false, null)));
    }
}
