/*
 * Returns the layout qualifier for the matches screen: a landscape or portrait variant when the
 * config enables it, otherwise plain matches.
 */
package app.events;

import android.content.res.Configuration;

import app.config.AppConfig;
import com.selbero.azimov.Controller;

public class MatchesQualifier {

    /**
     * Picks the matches screen qualifier, by orientation when that is enabled.
     */
    public static String getQualifier() {

        if (AppConfig.isAdvertisingPageMatchesEnabled()) {

            // Orientation is read from the app-wide resources on each call, so the result follows
            // the current configuration.
            final int orientation = Controller.getInstance().getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return "matches-landscape";
            } else {
                return "matches-portrait";
            }

        }

        return "matches";
    }


}
