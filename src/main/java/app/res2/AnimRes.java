package app.res2;

import com.selbero.azimov.R;

/**
 * Animations of the app, by the names the code gives them: each field hands on R's id.
 */
public final class AnimRes {
    public static final int SLIDE_IN = R.anim.slide_in;
    public static final int SLIDE_OUT = R.anim.slide_out;
}
