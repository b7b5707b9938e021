package app.schedule;

import com.selbero.azimov.R;

/**
 * Dimension resources of the agenda.
 */
public final class Dimens {
    public static final int GAP_STROKE = R.dimen.schedule_gap_stroke;
}
