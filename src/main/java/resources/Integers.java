package resources;

import com.selbero.azimov.R;

/**
 * The blur of a recommendation card's background picture: its radius and alpha.
 */
public final class Integers {
    public static final int blur_radius = R.integer.details_blur_radius;
    public static final int blur_alpha = R.integer.details_blur_alpha;
}
