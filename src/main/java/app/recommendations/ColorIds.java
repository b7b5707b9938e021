package app.recommendations;

import com.selbero.azimov.R;

/**
 * The colours of the recommendations screen: the background of its hint row.
 */
public final class ColorIds {
    public static final int hintBackground = R.color.recommendation_hint_background;
}
