package app.schedule;

import com.selbero.azimov.R;

/**
 * Plural resources of the filters.
 */
public final class ResourcePlurals {
    public static final int selected_filters_count = R.plurals.selected_filters_count;
}
