package app.res2;

import com.selbero.azimov.R;

/**
 * The attributes of ResizableImageView, as R gives them.
 */
public final class AttrIds {
    public static final int[] resizableImageView = R.styleable.ResizableImageView;
    public static final int resizableImageViewFixedRatio = R.styleable.ResizableImageView_fixedRatio;
}
