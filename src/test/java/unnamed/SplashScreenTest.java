/*
 * Tests that one soft key on the splash screen turns sound on and the other turns it off, each
 * marking Flags dirty, and that the game then enters map 0 after a fixed number of frames.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SplashScreenTest {

    @Test
    public void soundOnPlaysIntoTheSlidesThenEntersTheMap() throws Exception {
        GameCanvas game = Host.start();
        Settings.hapticLevel = 0;
        Flags.dirty = false;
        Host.frames(game, 22);
        // Key -7 pressed after 22 frames sets hapticLevel to 1 and marks the settings dirty.
        Host.tap(game, -7);
        assertEquals(1, Settings.hapticLevel);
        assertTrue(Flags.dirty);
        Host.frames(game, 100);
        assertNull("still on the splash", GameCanvas.map.playerSprite);
        Host.frames(game, 1);
        assertEquals(0, GameCanvas.map.mapId);
        assertNotNull(GameCanvas.map.playerSprite);
    }

    @Test
    public void keysWaitForTheHintsAndTheOtherKeyTurnsSoundOff() throws Exception {
        GameCanvas game = Host.start();
        Settings.hapticLevel = 2;
        Flags.dirty = false;
        // A key tapped before the hints appear changes nothing; after 20 frames the same key -6
        // sets hapticLevel to 0.
        Host.tap(game, -6);
        Host.frames(game, 20);
        assertFalse(Flags.dirty);
        Host.tap(game, -6);
        assertEquals(0, Settings.hapticLevel);
        assertTrue(Flags.dirty);
        Host.frames(game, 101);
        assertNotNull(GameCanvas.map.playerSprite);
    }
}
