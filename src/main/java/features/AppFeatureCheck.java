package features;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

/**
 * The app's feature check (bool resource app_feature_check, off unless set). While it is on,
 * the event's own customisation is left aside: its database settings, its remote theme, the
 * drawable cache and the in-app browser.
 */
public final class AppFeatureCheck {

    private AppFeatureCheck() {
    }

    /** Whether the check is on. */
    public static boolean check() {
        return Controller.getAppContext().getResources().getBoolean(R.bool.app_feature_check);
    }

    /** Whether the check is on: the event database's settings are not read. */
    public static boolean isEnabled() {
        return check();
    }

    /** Whether the check is on: drawables are not cached. */
    public static boolean isDisabled() {
        return check();
    }

    /** Whether the check is on: links open outside the app. */
    public static boolean isBlocked() {
        return check();
    }
}
