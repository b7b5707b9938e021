package app.favorites;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The details display types whose items can be favourited: the short types of the favourite
 * categories (FavoritesHelper.fromShortType: attendee, venue, event, index).
 */
public class FavoriteTypes {
    private static final FavoriteTypes INSTANCE = new FavoriteTypes();

    private final Set<String> types = new HashSet<String>(Arrays.asList("a", "v", "e", "et"));

    public static FavoriteTypes getInstance() {
        return INSTANCE;
    }

    /** A display type is its short type, or that with a name after an underscore ("et_voting"). */
    public boolean isFavoritable(String displayType) {
        return types.contains(displayType.split("_")[0]);
    }
}
