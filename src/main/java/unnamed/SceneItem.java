package unnamed;

/**
 * A party member. The static methods join the player's walking to the current map's events.
 */
public final class SceneItem {
    public String name;

    public SceneItem(String name) {
        this.name = name;
    }

    // Runs the scene of the event tile under pixel position x, y; true when one ran.
    public static boolean checkEvent(int x, int y) {
        Object[] scene = GameCanvas.map.findSpawn(x / 16, y / 16);
        if (scene == null) {
            return false;
        }
        GameCanvas.map.game.startScene(scene, false);
        return true;
    }

    // A step that met no event.
    public static void advance() {
        GameCanvas.map.tryEncounter();
    }

    // The sprite with this id turns to dir and runs its action scene.
    public static void block(int id, int dir) {
        GameCanvas.map.findSprite(id).performAction(dir);
    }

    // The player is placed on a map: the decals of the map left go.
    public static void reset() {
        ExitPrompt.decals.removeAllElements();
    }
}
