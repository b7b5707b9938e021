package app.ui.details;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Key-value preferences of the app, the event or the user (see {@link PreferenceStore}), and the
 * user database's table that keeps the user's preferences.
 */
public interface Preferences {

    String CREATE_TABLE_SQL = "CREATE TABLE preferences ( key TEXT PRIMARY KEY NOT NULL, value TEXT );";

    Map<String, ?> getAll();

    SharedPreferences getPreferences();

    boolean contains(String key);

    String getString(String key, String defValue);

    boolean getBoolean(String key, boolean defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    Set<String> getStringSet(String key, Set<String> defValues);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putStringSet(String key, Set<String> values);

    void remove(String key);

    void clearAll();
}
