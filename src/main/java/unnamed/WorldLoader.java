package unnamed;

/**
 * Stand-in for the battle system's loader, which these sources do not hold: it only reports which
 * enemies the current map can field.
 */
public final class WorldLoader {

    public static void loadEncounters() {
        short[] data = GameCanvas.map.spawnData;
        StringBuffer ids = new StringBuffer();
        for (int j = 1; j + 3 < data.length; j += 4) {
            ids.append(' ').append(data[j]);
        }
        System.out.println("encounters: map " + GameCanvas.map.mapId + " fields enemies" + ids);
    }

    public static void clearEncounters() {
        System.out.println("encounters: map " + GameCanvas.map.mapId + " fields none");
    }
}
