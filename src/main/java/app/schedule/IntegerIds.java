package app.schedule;

import com.selbero.azimov.R;

/**
 * Integer resources of the filter screen.
 */
public final class IntegerIds {
    public static final int filter_header_style = R.integer.filter_header_style;
}
