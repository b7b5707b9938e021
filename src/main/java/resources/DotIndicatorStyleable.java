package resources;

import com.selbero.azimov.R;

/**
 * The attributes of DotIndicatorView, as R gives them.
 */
public final class DotIndicatorStyleable {
    public static final int[] attrs = R.styleable.DotIndicatorView;
    public static final int unselectedDotAttr = R.styleable.DotIndicatorView_unselectedDot;
    public static final int selectedDotAttr = R.styleable.DotIndicatorView_selectedDot;
}
