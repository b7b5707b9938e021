package app.res2;

import com.selbero.azimov.R;

/**
 * Colours of the app, by the names the code gives them: each field hands on R's id.
 */
public final class ColorResIds {
    public static final int background = R.color.background;
    public static final int statusBar = R.color.status_bar;
    public static final int title = R.color.title;
}
