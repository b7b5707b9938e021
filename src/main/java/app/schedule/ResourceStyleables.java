/*
 * Passes on the ScreenRatioSpace attribute array for obtainStyledAttributes, plus the widthRatio
 * and heightRatio indexes into the TypedArray it returns.
 */
package app.schedule;

import com.selbero.azimov.R;

/**
 * Styleable attributes of the today screen's views.
 */
public final class ResourceStyleables {
    public static final int[] ScreenRatioSpace = R.styleable.ScreenRatioSpace;
    public static final int ScreenRatioSpaceWidthRatio = R.styleable.ScreenRatioSpace_widthRatio;
    public static final int ScreenRatioSpaceHeightRatio = R.styleable.ScreenRatioSpace_heightRatio;
}
