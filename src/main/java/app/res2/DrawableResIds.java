package app.res2;

import com.selbero.azimov.R;

/**
 * Drawables of the app, by the names the code gives them: each field hands on R's id.
 */
public final class DrawableResIds {
    public static final int background = R.drawable.background;
}
