package recommendations;

import com.selbero.azimov.R;

/**
 * The views of a match tile and of the empty state that the recommendations screen looks up, and the
 * texts of its action buttons.
 */
public final class RecommendationIds {
    public static final int pictureId = R.id.match_picture;
    public static final int timeTextId = R.id.match_time;
    public static final int titleId = R.id.match_title;
    public static final int subtitleId = R.id.match_subtitle;
    public static final int venueTextId = R.id.match_venue;
    public static final int phraseId = R.id.match_phrase;
    public static final int favoriteId = R.id.match_favorite;
    public static final int accentBarId = R.id.match_accent_bar;
    public static final int emptyTitleId = R.id.empty_title;
    public static final int emptySubtitleId = R.id.empty_subtitle;
    public static final int emptyImageId = R.id.empty_image;
    public static final int emptyButtonId = R.id.empty_button;
    public static final int a = R.string.recommendation_action_enable;
    public static final int m = R.string.recommendation_action_settings;
    public static final int n = R.string.recommendation_action_rate;
    public static final int r = R.string.recommendation_action_login;
}
