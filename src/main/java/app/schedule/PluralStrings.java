/*
 * Three R.plurals ids. Resources.getQuantityString picks the wording of each one by a count, for
 * example the "one" form for 1.
 */
package app.schedule;

import com.selbero.azimov.R;

/**
 * Plural resources of the agenda gaps.
 */
public final class PluralStrings {
    public static final int SESSION_COUNT = R.plurals.schedule_gap_session_count;
    public static final int HOURS = R.plurals.schedule_duration_hours;
    public static final int MINUTES = R.plurals.schedule_duration_minutes;
}
