package app.res2;

import com.selbero.azimov.R;

/**
 * The favourite icons of a ranked favourite, as R gives them.
 */
public final class IconStyleIds {
    public static final int rank_none = R.drawable.rank_none;
    public static final int rank_1 = R.drawable.rank_1;
    public static final int rank_2 = R.drawable.rank_2;
    public static final int rank_3 = R.drawable.rank_3;
}
