package app.res2;

import com.selbero.azimov.R;

/**
 * Animations of the app, by the names the code gives them: each field hands on R's id.
 */
public final class AnimationIds {
    public static final int fade_out = R.anim.fade_out;
}
