/*
 * Drives the exit prompts through GameCanvas on the Host emulator, pressing soft keys and checking
 * the screen, the requested URL and whether the MIDlet ended. Each test starts a fresh game with
 * its own .jad lines, and Host.showsMap tells the map from a prompt by the top-left pixel.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitPromptTest {
    /**
     * The right soft key; with Display.leftHanded false, gameKey turns it into key 0, under 是.
     */
    private static final int YES = -7;
    /**
     * The left soft key, key 1, under 否.
     */
    private static final int NO = -6;

    @Test
    public void theMenuKeyPromptsNoGoesBackYesEndsAfterCmccUrl() throws Exception {
        GameCanvas game = Host.start("cmccURL: http://localhost/cmcc");
        game.navigate(0, 1);
        Host.hold(game, Canvas.RIGHT, 1);
        Host.frames(game, 4);
        Host.tap(game, Canvas.KEY_STAR);
        Host.frames(game, 1);
        assertFalse(Host.showsMap());
        Host.tap(game, NO);
        Host.frames(game, 1);
        assertTrue(Host.showsMap());
        // The start tile was 3, so one tile right gives x = 4 * 16 = 64; the prompt left the
        // player there.
        assertEquals(4 * 16, GameCanvas.map.playerSprite.x);
        Host.tap(game, NO);
        Host.frames(game, 1);
        assertFalse(Host.showsMap());
        Host.tap(game, YES);
        Host.frames(game, 1);
        // The first 是 alone does not end the MIDlet; the second one does.
        assertFalse(Host.destroyed);
        Host.tap(game, YES);
        assertEquals("http://localhost/cmcc", Host.requested);
        assertTrue(Host.destroyed);
    }

    @Test
    public void withoutCmccUrlEitherKeyEndsWithNoRequest() throws Exception {
        GameCanvas game = Host.start();
        // Opens prompt type 0 straight from the splash.
        game.navigate(1, 0);
        Host.tap(game, YES);
        Host.tap(game, NO);
        assertNull(Host.requested);
        assertTrue(Host.destroyed);
    }

    @Test
    public void quitAndConnectOpensGameCenterUrlWhenQqidIsSet() throws Exception {
        GameCanvas game = Host.start("qqid: 1", "GameCenterUrl: http://localhost/center");
        game.navigate(1, 1);
        Host.tap(game, YES);
        assertEquals("http://localhost/center", Host.requested);
        assertTrue(Host.destroyed);

        // With qqid but no GameCenterUrl, 是 goes back to the map instead of ending.
        game = Host.start("qqid: 1");
        game.navigate(0, 1);
        game.navigate(1, 1);
        Host.tap(game, YES);
        Host.frames(game, 1);
        assertTrue(Host.showsMap());
        assertFalse(Host.destroyed);
    }

    @Test
    public void quitAndConnectWithoutQqidTriesTheFallbackOrGoesBack() throws Exception {
        GameCanvas game = Host.start("GameCenterUrl: http://localhost/center");
        game.navigate(0, 1);
        game.navigate(1, 1);
        Host.tap(game, YES);
        Host.frames(game, 1);
        assertTrue(Host.showsMap());
        assertNull(Host.requested);
        game.navigate(1, 1);
        Host.tap(game, NO);
        Host.frames(game, 1);
        assertTrue(Host.showsMap());

        // fallbackUrl is static, so the finally block resets it for later tests.
        Config.fallbackUrl = "http://localhost/fallback";
        try {
            game.navigate(1, 1);
            Host.tap(game, YES);
            assertEquals("http://localhost/fallback", Host.requested);
            assertTrue(Host.destroyed);
        } finally {
            Config.fallbackUrl = null;
        }
    }

    @Test
    public void aKeyIsSeenInOneUpdateOnly() throws Exception {
        GameCanvas game = Host.start();
        game.navigate(1, 0);
        game.keyPressed(game.getKeyCode(Canvas.UP));
        Host.frames(game, 1);
        // One update used up the pressed key, while the held key stays 2, up.
        assertEquals(-1, InputState.getKey());
        assertEquals(2, InputState.currentKey());
        game.keyReleased(game.getKeyCode(Canvas.UP));
    }
}
