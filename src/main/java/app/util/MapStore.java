package app.util;

import java.util.Locale;

/**
 * Where a venue's map comes from: a plain image, or a folder of tiles.
 */
public class MapStore {

    /** Whether the map asset is an image file (png, jpg, jpeg, gif or webp); null is not. */
    public static boolean isImagePath(String asset) {
        if (asset == null) {
            return false;
        }
        String path = asset.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")
                || path.endsWith(".gif") || path.endsWith(".webp");
    }
}
