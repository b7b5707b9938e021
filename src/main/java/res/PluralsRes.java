package res;

import com.selbero.azimov.R;

/**
 * Plurals of the app, by the names the code gives them: each field hands on R's id.
 */
public final class PluralsRes {
    public static final int events = R.plurals.events;
    public static final int relative_days = R.plurals.relative_days;
    public static final int relative_hours = R.plurals.relative_hours;
    public static final int relative_minutes = R.plurals.relative_minutes;
    public static final int relative_now = R.plurals.relative_now;
    public static final int result_count = R.plurals.result_count;
    public static final int votes = R.plurals.votes;
}
