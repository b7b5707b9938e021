/*
 * Resolves a Double setting for a key from the app info store, a string resource, or the key-value
 * settings table. Each method returns a Result carrying the key, a source label, the value and a
 * found flag. Every path parses text, and any text that is empty or will not parse leaves the
 * caller's default in place with found false. No path throws back to the caller on bad input.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import app.database2.AppInfoStore;
import app.util.AppLog;
import app.util.AppUtil;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.ResourceHelper;

public class DoubleSettingSource implements SettingSource<Double> {

    private final Context context;
    private final KeyValueDbTable settings;
    private AppInfoStore appSettings;

    public DoubleSettingSource(Context context, KeyValueDbTable settings, AppInfoStore appSettings) {
        this.context = context;
        this.settings = settings;
        this.appSettings = appSettings;
    }

    @Override
    public synchronized Result<Double> fromAppDatabase(String key, Double defaultValue) {
        // With no store, or a key the store does not hold, the default comes back unreported.
        if (appSettings != null) {
            Result<String> result = appSettings.findValue(key);
            if (result.isFound()) {
                String strValue = result.getValue();
                if (AppUtil.hasText(strValue)) {
                    try {
                        // Example: "2.5" gives 2.5 with found true, while "abc" throws
                        // NumberFormatException and falls through to the unfound result below.
                        defaultValue = Double.parseDouble(result.getValue());
                        return new Result<>(key, "app_database", defaultValue, true);
                    } catch (NumberFormatException ignored) {
                    }
                }
                return new Result<>(key, "app_database", defaultValue, false);
            }
        }
        return new Result<>(key, "app_database", defaultValue, false);
    }

    @Override
    public synchronized Result<Double> fromResource(String key, Double defaultValue) {
        boolean found = false;
        // The value is kept as text in a string resource and parsed here. An empty or unparsable
        // string keeps the default, even though the resource exists.
        int resourceId = ResourceHelper.getResourceId("string", key);
        if (resourceId > 0) {
            String value = context.getResources().getString(resourceId);
            if (!TextUtils.isEmpty(value)) {
                try {
                    defaultValue = Double.valueOf(value);
                    found = true;
                } catch (NumberFormatException ignored) {
                    // ignored
                }
            }
        }
        return new Result<>(key, "resource", defaultValue, found);
    }

    @Override
    public synchronized Result<Double> fromDatabase(String key, Double defaultValue) {
        boolean found = false;
        if (settings != null && settings.isOpen()) {
            try {
                String value = settings.getCachedValue(key);
                if (!TextUtils.isEmpty(value)) {
                    defaultValue = Double.valueOf(value);
                    found = true;
                }
            } catch (NumberFormatException ignored) {
            } catch (KeyValueDbTable.KeyValueException ex) {
                AppLog.warn("DoubleSettings", ex.getMessage());
            }
        }
        return new Result<>(key, "database", defaultValue, found);
    }

}
