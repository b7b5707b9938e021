/*
 * Resolves a Float setting for a key from the app info store, a string resource, or the key-value
 * settings table. Each method returns a Result carrying the key, a source label, the value and a
 * found flag. Every path parses stored text, and text that is empty or will not parse leaves the
 * caller's default in place with found false. Parse and lookup failures are absorbed rather than
 * thrown.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import app.database2.AppInfoStore;
import app.util.AppLog;
import app.util.AppUtil;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.ResourceHelper;

public class FloatSettingSource implements SettingSource<Float> {

    private final Context context;
    private final KeyValueDbTable settings;
    private AppInfoStore appSettings;


    public FloatSettingSource(Context context, KeyValueDbTable settings, AppInfoStore appSettings) {
        this.context = context;
        this.settings = settings;
        this.appSettings = appSettings;
    }

    @Override
    public synchronized Result<Float> fromAppDatabase(String key, Float defaultValue) {
        // A null store, or a key the store does not hold, returns the default unreported.
        if (appSettings != null) {
            Result<String> result = appSettings.findValue(key);
            if (result.isFound()) {
                String strValue = result.getValue();
                if (AppUtil.hasText(strValue)) {
                    try {
                        // Example: "0.75" gives 0.75f with found true. "1,5" throws
                        // NumberFormatException and falls through to the unfound result.
                        defaultValue = Float.parseFloat(result.getValue());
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
    public synchronized Result<Float> fromResource(String key, Float defaultValue) {
        boolean found = false;
        // The number is read from a string resource and parsed. An empty or unparsable string
        // keeps the default, even though the resource exists.
        int resourceId = ResourceHelper.getResourceId("string", key);
        if (resourceId > 0) {
            String value = context.getResources().getString(resourceId);
            if (!TextUtils.isEmpty(value)) {
                try {
                    defaultValue = Float.valueOf(value);
                    found = true;
                } catch (NumberFormatException ignored) {
                    // ignored
                }
            }
        }
        return new Result<>(key, "resource", defaultValue, found);
    }

    @Override
    public synchronized Result<Float> fromDatabase(String key, Float defaultValue) {
        boolean found = false;
        if (settings != null && settings.isOpen()) {
            try {
                String value = settings.getCachedValue(key);
                if (!TextUtils.isEmpty(value)) {
                    defaultValue = Float.valueOf(value);
                    found = true;
                }
            } catch (NumberFormatException ignored) {
            } catch (KeyValueDbTable.KeyValueException ex) {
                AppLog.warn("FloatSettings", ex.getMessage());
            }
        }
        return new Result<>(key, "database", defaultValue, found);
    }

}
