package app.schedule;

import com.selbero.azimov.R;

/**
 * Defaults of the schedule style that the theme may override.
 */
public final class ScheduleDefaults {
    public static final int sectionHeaderGradientAngle = 0;
    public static final int daySelectorTextAttr = R.integer.schedule_day_selector_text_color;
    public static final int dayHighlightAttr = R.integer.schedule_day_highlight_color;
}
