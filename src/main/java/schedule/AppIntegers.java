package schedule;

import com.selbero.azimov.R;

/**
 * Integer resources of the schedule screens.
 */
public final class AppIntegers {
    public static final int titleFont = R.integer.title_font;
}
