/*
 * Reads the multi-event settings on demand from Android resources, plus one integer looked up by
 * key through ClassNameHelper. Nothing is cached, so each getter returns whatever the resources
 * hold at call time.
 */
package app.multievent;

import android.content.Context;

import com.selbero.azimov.Controller;

import java.util.concurrent.TimeUnit;

import app.res2.BoolResIds;
import app.res2.ClassNameHelper;
import app.res2.IntResIds;
import app.res2.StringRes;

public class MultiEventConfig {

    private final Context context;

    public MultiEventConfig(Context context) {
        this.context = context;
    }

    public boolean isFeatureEnabled() {
        // Uses the resources of Controller.getAppContext, not the context held by this object.
        return Controller.getAppContext().getResources().getBoolean(BoolResIds.featureEnabled);
    }

    public String getDefaultViewMode() {
        // Only the tile modes are kept; anything else falls back to "list"
        String mode = context.getString(StringRes.viewMode);
        // Values other than the three known modes are replaced; for example "grid" becomes "list",
        // while "tile_overlay" is returned as it is.
        switch (mode) {
            case "tile":
            case "tile_overlay":
            case "list":
                break;
            default:
                mode = "list";
        }
        return mode;
    }

    public boolean isHeaderShown() {
        return context.getResources().getBoolean(BoolResIds.headerShown);
    }

    public boolean isFooterShown() {
        return context.getResources().getBoolean(BoolResIds.footerShown);
    }

    public long getCacheDurationMillis() {
        int days = context.getResources().getInteger(IntResIds.cacheDurationDays);
        // For example, 7 days in the resource gives 7 × 86,400,000 = 604,800,000 milliseconds.
        return TimeUnit.DAYS.toMillis(days);
    }

    public long getRefreshIntervalMillis() {
        // The value is read by this key name rather than a resource id; a result of 60 minutes
        // converts to 3,600,000 milliseconds.
        long minutes = Integer.valueOf(ClassNameHelper.getInt("CONFIG_multi_event_catalog_refresh_interval_minutes", 60));
        return TimeUnit.MINUTES.toMillis(minutes);
    }
}
