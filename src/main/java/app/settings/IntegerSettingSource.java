/*
 * Resolves an Integer setting for a key from the app info store, an integer resource, or the
 * key-value settings table. Each method returns a Result carrying the key, a source label, the
 * value and a found flag. Stored text must parse as a decimal int, so fractions or out-of-range
 * numbers fall back to the caller's default with found false. Errors never propagate to the
 * caller.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import app.database2.AppInfoStore;
import app.util.AppLog;
import app.util.AppUtil;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.ResourceHelper;

public class IntegerSettingSource implements SettingSource<Integer> {

    private final Context context;
    private final KeyValueDbTable settings;
    private AppInfoStore appSettings;


    public IntegerSettingSource(Context context, KeyValueDbTable settings, AppInfoStore appSettings) {
        this.context = context;
        this.settings = settings;
        this.appSettings = appSettings;
    }

    @Override
    public synchronized Result<Integer> fromAppDatabase(String key, Integer defaultValue) {
        if (appSettings != null) {
            Result<String> result = appSettings.findValue(key);
            if (result.isFound()) {
                String strValue = result.getValue();
                if (AppUtil.hasText(strValue)) {
                    try {
                        // Example: "12" gives 12 found. "1.5", or "3000000000" (which is past the
                        // int range), throws NumberFormatException and returns the default
                        // unfound.
                        defaultValue = Integer.parseInt(result.getValue());
                        return new Result<>(key, "app_database", defaultValue, true);
                    } catch (NumberFormatException ignored) {
                        // ignored
                    }
                }
                return new Result<>(key, "app_database", defaultValue, false);
            }
        }
        return new Result<>(key, "app_database", defaultValue, false);
    }

    @Override
    public synchronized Result<Integer> fromResource(String key, Integer defaultValue) {
        boolean found = false;
        // Unlike the Double, Float and Long sources, this reads a typed integer resource directly,
        // so any hit is reported found without parsing.
        int resourceId = ResourceHelper.getResourceId("integer", key);
        if (resourceId > 0) {
            defaultValue = context.getResources().getInteger(resourceId);
            found = true;
        }
        return new Result<>(key, "resource", defaultValue, found);
    }

    @Override
    public synchronized Result<Integer> fromDatabase(String key, Integer defaultValue) {
        boolean found = false;
        if (settings != null && settings.isOpen()) {
            try {
                String value = settings.getCachedValue(key);
                if (!TextUtils.isEmpty(value)) {
                    defaultValue = Integer.valueOf(value);
                    found = true;
                }
            } catch (NumberFormatException ignored) {
            } catch (KeyValueDbTable.KeyValueException ex) {
                AppLog.warn("IntegerSettings", ex.getMessage());
            }
        }
        return new Result<>(key, "database", defaultValue, found);
    }
}
