package app.recommendations;

import com.selbero.azimov.R;

/**
 * The header rows of the recommendations screen: the banner of a subtype and the hint row.
 */
public final class LayoutIds {
    public static final int viewModelRow = R.layout.recommendation_header_row;
    public static final int hintRow = R.layout.recommendation_hint_row;
}
