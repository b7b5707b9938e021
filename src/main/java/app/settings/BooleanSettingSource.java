/*
 * Resolves a boolean setting for a key from three places: the app info store, a bool resource, or
 * the key-value settings table. Each method wraps its answer in a Result that carries the key, a
 * source label ("app_database", "resource" or "database"), the value and a found flag. When
 * nothing usable turns up, the caller's default comes back with found false, so a caller can tell
 * a real hit from a fallback. Stored text becomes a boolean only through the fixed word lists
 * below.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import app.database2.AppInfoStore;
import app.util.AppLog;
import app.util.AppUtil;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.ResourceHelper;

public class BooleanSettingSource implements SettingSource<Boolean> {
    /**
     * Only these six words count as stored booleans, matched ignoring case. So "YES" reads as true
     * and "No" as false, while "on" or "2" leaves the default in place with found false.
     */
    private static final String[] trueWords = {"1", "true", "yes"};
    private static final String[] falseWords = {"0", "false", "no"};

    private final Context context;
    private final KeyValueDbTable settings;
    private AppInfoStore appSettings;

    public BooleanSettingSource(Context context, KeyValueDbTable settings, AppInfoStore appSettings) {
        this.context = context;
        this.settings = settings;
        this.appSettings = appSettings;
    }

    /**
     * Unlike the other two lookups, this one is not synchronized. It reports found only when the
     * stored text matches a word list; otherwise the caller's default comes back with found false,
     * even if the store held the key.
     */
    @Override
    public Result<Boolean> fromAppDatabase(String key, Boolean defaultResult) {
        boolean found = false;
        if (appSettings != null) {
            Result<String> result = appSettings.findValue(key);
            if (result.isFound()) {
                String strValue = result.getValue();
                if (AppUtil.hasText(strValue)) {
                    // The true list is tried first, and the false list only when nothing matched.
                    // The lists share no word, so the order never changes the outcome.
                    for (String s : trueWords) {
                        if (strValue.equalsIgnoreCase(s)) {
                            defaultResult = true;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        for (String s : falseWords) {
                            if (strValue.equalsIgnoreCase(s)) {
                                defaultResult = false;
                                found = true;
                                break;
                            }
                        }
                    }
                }
                return new Result<>(key, "app_database", defaultResult, found);
            }
        }
        return new Result<>(key, "app_database", defaultResult, found);
    }


    @Override
    public synchronized Result<Boolean> fromResource(String key, Boolean defaultValue) {
        boolean found = false;
        // Only an id above zero counts as a hit. A hit is always reported as found, since the bool
        // resource yields a real boolean with no text to parse.
        int resourceId = ResourceHelper.getResourceId("bool", key);
        if (resourceId > 0) {
            defaultValue = context.getResources().getBoolean(resourceId);
            found = true;
        }
        return new Result<>(key, "resource", defaultValue, found);
    }

    @Override
    public synchronized Result<Boolean> fromDatabase(String key, Boolean defaultValue) {
        boolean found = false;
        // A null or closed table skips the lookup entirely. A KeyValueException from the cached
        // read is logged, and the default is kept.
        if (settings != null && settings.isOpen()) {
            try {
                String value = settings.getCachedValue(key);
                // Empty or null text counts as absent rather than false.
                if (!TextUtils.isEmpty(value)) {
                    for (String s : trueWords) {
                        if (value.equalsIgnoreCase(s)) {
                            defaultValue = true;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        for (String s : falseWords) {
                            if (value.equalsIgnoreCase(s)) {
                                defaultValue = false;
                                found = true;
                                break;
                            }
                        }
                    }
                }
            } catch (KeyValueDbTable.KeyValueException ex) {
                AppLog.warn("BooleanSettings", ex.getMessage());
            }
        }
        return new Result<>(key, "database", defaultValue, found);
    }

}
