package res;

import com.selbero.azimov.R;

/**
 * The attributes of FlowLayout, as R gives them.
 */
public final class Styleables {
    public static final int[] flowLayout = R.styleable.FlowLayout;
    public static final int flowLayoutMaxRows = R.styleable.FlowLayout_maxRows;
}
