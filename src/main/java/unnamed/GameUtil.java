package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
    // The two screen-size buffers GameMap scrolls its background through.
    public static Image[] bufferImages = new Image[2];
    public static Graphics[] bufferGraphics = new Graphics[2];
    // The entry opened last by openResource.
    public static DataInputStream resourceStream;
    private static Random random = new Random();

    /**
     * A resource archive is an int count, an int length for each entry, then the entries one after
     * another. resourceStream gets a stream of its own over the entry, so a stream opened before
     * stays readable. A failed read is printed and leaves resourceStream null.
     */
    public static void openResource(String path, int index) {
        resourceStream = null;
        try {
            DataInputStream in = new DataInputStream(GameUtil.class.getResourceAsStream(path));
            int count = in.readInt();
            int skip = 0;
            byte[] entry = null;
            for (int i = 0; i < count; ++i) {
                int length = in.readInt();
                if (i < index) {
                    skip += length;
                } else if (i == index) {
                    entry = new byte[length];
                }
            }
            in.skipBytes(skip);
            in.readFully(entry);
            in.close();
            resourceStream = new DataInputStream(new ByteArrayInputStream(entry));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeResource() {
        try {
            resourceStream.close();
        } catch (IOException e) {
        }
        resourceStream = null;
    }

    // A UTF string; a read error ends the caller's parsing as an unchecked exception.
    public static String readString(DataInputStream in) {
        try {
            return in.readUTF();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // A short count, then the shorts; null when the count is 0.
    public static short[] readShortArray(DataInputStream in) throws IOException {
        short[] array = new short[in.readShort()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = in.readShort();
        }
        return array.length == 0 ? null : array;
    }

    // A scene: commands split on ';', their words on ' '. null when the string is empty.
    public static Object[] readObjectArray(DataInputStream in) {
        String s = readString(in);
        return s.length() == 0 ? null : split(s, ';', ' ');
    }

    // A sprite's script, written as a scene; null when empty.
    public static Trigger readTrigger(DataInputStream in) {
        Object[] commands = readObjectArray(in);
        return commands == null ? null : new Trigger(commands);
    }

    // "a b;c d" split on ';' and ' ' gives { {"a", "b"}, {"c", "d"} }.
    public static Object[] split(String s, char outer, char inner) {
        Vector parts = splitString(s, outer);
        Object[] result = new Object[parts.size()];
        for (int i = 0; i < result.length; ++i) {
            Vector words = splitString((String) parts.elementAt(i), inner);
            String[] array = new String[words.size()];
            words.copyInto(array);
            result[i] = array;
        }
        return result;
    }

    private static Vector splitString(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) >= 0) {
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }
        parts.addElement(s.substring(start));
        return parts;
    }

    // 0 to n - 1.
    public static int randomInt(int n) {
        return random.nextInt(n);
    }

    public static int sign(int n) {
        return n > 0 ? 1 : n < 0 ? -1 : 0;
    }
}
