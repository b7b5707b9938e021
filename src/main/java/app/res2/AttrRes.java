package app.res2;

import com.selbero.azimov.R;

/**
 * Theme attributes the screens resolve colours from, as R gives them.
 */
public final class AttrRes {
    public static final int fab_color_normal = R.attr.fab_color_normal;
    public static final int fab_color_pressed = R.attr.fab_color_pressed;
}
