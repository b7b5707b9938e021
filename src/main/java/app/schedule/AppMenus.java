package app.schedule;

import com.selbero.azimov.R;

/**
 * Menu resources of the filter screen.
 */
public final class AppMenus {
    public static final int filter_menu = R.menu.filter_menu;
}
