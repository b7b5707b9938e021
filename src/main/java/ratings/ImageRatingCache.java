package ratings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The in-memory ratings of images, dropped when new event data is ready (ModelBootstrap). */
public final class ImageRatingCache {
    private static final Map<String, Integer> RATINGS = new ConcurrentHashMap<>();

    private ImageRatingCache() {
    }

    public static void clear() {
        RATINGS.clear();
    }
}
