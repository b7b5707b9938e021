/*
 * Resolves a String setting for a key from the app info store, a string resource, or the key-value
 * settings table. Each method answers with a Result holding a source label and a found flag.
 * Unlike the boolean and numeric sources, no text is parsed or rejected, so whatever a source
 * yields is passed through as the value.
 */
package app.settings;

import android.content.Context;

import app.database2.AppInfoStore;
import app.util.AppLog;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.ResourceHelper;

public class StringSettingSource implements SettingSource<String> {

    private final Context context;
    private final KeyValueDbTable settings;
    private AppInfoStore appSettings;

    public StringSettingSource(Context context, KeyValueDbTable settings, AppInfoStore appSettings) {
        this.context = context;
        this.settings = settings;
        this.appSettings = appSettings;
    }

    @Override
    public Result<String> fromAppDatabase(String key, String defaultValue) {
        if (appSettings != null) {
            // Returns the store's own Result unchanged. Its source label, value and found flag
            // come from findValue, and the caller's default is not used on this path.
            return appSettings.findValue(key);
        }
        return new Result<>(key, "app_database", defaultValue, false);
    }

    @Override
    public synchronized Result<String> fromResource(String key, String defaultValue) {
        boolean found = false;
        int resourceId = ResourceHelper.getResourceId("string", key);
        if (resourceId > 0) {
            // Any string resource with an id above zero is a hit, so an empty resource string
            // still counts as found.
            defaultValue = context.getString(resourceId);
            found = true;
        }
        return new Result<>(key, "resource", defaultValue, found);
    }

    @Override
    public synchronized Result<String> fromDatabase(String key, String defaultValue) {
        boolean found = false;
        if (settings != null && settings.isOpen()) {
            try {
                // found becomes true whenever getCachedValue returns without throwing, whatever
                // string it gives, empty included. Only a KeyValueException keeps the default.
                defaultValue = settings.getCachedValue(key);
                found = true;
            } catch (KeyValueDbTable.KeyValueException ex) {
                AppLog.warn("StringSettings", ex.getMessage());
            }
        }
        return new Result<>(key, "database", defaultValue, found);
    }

}
