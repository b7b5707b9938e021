/*
 * Resolves a Long setting for a key from the app info store, a string resource, or the key-value
 * settings table. Each method returns a Result carrying the key, a source label, the value and a
 * found flag. Every path parses stored text as a decimal long, and text that is empty or will not
 * parse leaves the caller's default in place with found false. No failure reaches the caller.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import app.database2.AppInfoStore;
import app.util.AppLog;
import app.util.AppUtil;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.ResourceHelper;

public class LongSettingSource implements SettingSource<Long> {

    private final Context context;
    private final KeyValueDbTable settings;
    private AppInfoStore appSettings;


    public LongSettingSource(Context context, KeyValueDbTable settings, AppInfoStore appSettings) {
        this.context = context;
        this.settings = settings;
        this.appSettings = appSettings;
    }

    @Override
    public synchronized Result<Long> fromAppDatabase(String key, Long defaultValue) {
        if (appSettings != null) {
            Result<String> result = appSettings.findValue(key);
            if (result.isFound()) {
                String strValue = result.getValue();
                if (AppUtil.hasText(strValue)) {
                    try {
                        // Example: "3000000000" parses here although it overflows an int. "12.0"
                        // throws NumberFormatException and returns the default unfound.
                        defaultValue = Long.parseLong(result.getValue());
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
    public synchronized Result<Long> fromResource(String key, Long defaultValue) {
        boolean found = false;
        // The number is read from a string resource and parsed. An empty or unparsable string
        // keeps the default, even though the resource exists.
        int resourceId = ResourceHelper.getResourceId("string", key);
        if (resourceId > 0) {
            String value = context.getResources().getString(resourceId);
            if (!TextUtils.isEmpty(value)) {
                try {
                    defaultValue = Long.valueOf(value);
                    found = true;
                } catch (NumberFormatException ignored) {
                    // ignored
                }
            }
        }
        return new Result<>(key, "resource", defaultValue, found);
    }

    @Override
    public synchronized Result<Long> fromDatabase(String key, Long defaultValue) {
        boolean found = false;
        if (settings != null && settings.isOpen()) {
            try {
                String value = settings.getCachedValue(key);
                if (!TextUtils.isEmpty(value)) {
                    defaultValue = Long.valueOf(value);
                    found = true;
                }
            } catch (NumberFormatException ignored) {
            } catch (KeyValueDbTable.KeyValueException ex) {
                AppLog.warn("LongSettings", ex.getMessage());
            }
        }
        return new Result<>(key, "database", defaultValue, found);
    }

}
