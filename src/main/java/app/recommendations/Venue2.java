package app.recommendations;

import com.selbero.azimov.R;

/**
 * The icons of the recommendations screen's actions (recommendations, rating, hint) and the
 * background of its header.
 */
public final class Venue2 {
    public static final int recommendationsIcon = R.drawable.ic_recommendations;
    public static final int ratingIcon = R.drawable.ic_recommendation_rating;
    public static final int headerBackground = R.drawable.recommendation_header_background;
    public static final int hintIcon = R.drawable.ic_recommendation_hint;
}
