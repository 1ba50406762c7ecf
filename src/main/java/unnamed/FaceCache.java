/*
 * Keeps a most-recently-used list of face image names over ImageCache, bounded by
 * Display.faceCacheSize. getFace moves a hit to the front. On a miss it unloads the last name when
 * the list is full, loads the face from /face.bin and puts it first. clear only empties the list
 * and unloads nothing.
 */
package unnamed;

import java.util.Vector;

public final class FaceCache {
    public static String[] faceNames = new String[60];
    public static Vector faceCache;

    static {
        for (int i = 0; i < faceNames.length; ++i) {
            faceNames[i] = "Face_" + i;
        }

        faceCache = new Vector();
    }

    public static FrameImage getFace(int faceId) {
        String name = faceNames[faceId];

        int size;
        for (int i = 0; i < faceCache.size(); ++i) {
            String cached;
            if ((cached = (String) faceCache.elementAt(i)).equals(name)) {
                faceCache.removeElementAt(i);
                faceCache.insertElementAt(cached, 0);
                return ImageCache.getImage(cached);
            }
        }

        if ((size = faceCache.size()) >= Display.faceCacheSize) {
            String discarded = (String) faceCache.elementAt(size - 1);
            faceCache.removeElementAt(size - 1);
            ImageCache.unloadImage(discarded);
        }

        // Ids above 30 load three frames, others one image.
        if (faceId > 30) {
            ImageCache.loadFrames("/face.bin", name, 3);
        } else {
            ImageCache.loadImage("/face.bin", name);
        }

        faceCache.insertElementAt(name, 0);
        return ImageCache.getImage(name);
    }

    public static void clear() {
        faceCache.removeAllElements();
    }
}
