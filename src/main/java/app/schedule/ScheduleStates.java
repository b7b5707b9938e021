package app.schedule;

import com.selbero.azimov.R;

/**
 * Drawable states of the schedule.
 */
public final class ScheduleStates {
    public static final int unavailableState = R.attr.state_unavailable;
}
