package app.recommendations;

import com.selbero.azimov.R;

/**
 * The icons of the recommendations screen's actions (a: recommendations, b: rating, d: hint) and
 * the background of its header (c).
 */
public final class Venue2 {
    public static final int a = R.drawable.ic_recommendations;
    public static final int b = R.drawable.ic_recommendation_rating;
    public static final int c = R.drawable.recommendation_header_background;
    public static final int d = R.drawable.ic_recommendation_hint;
}
