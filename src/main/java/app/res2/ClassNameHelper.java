/*
 * Serves typed app settings from one process-wide instance, which init must create before any
 * getter, replaceTable, initTable or reload runs. A typed getter first checks CachePrefs under the
 * key built by cacheKey. On a miss, fetch walks a chain of lookups in the matching SettingSource,
 * and a usable result is written back to the cache. The seven stores are built from the context,
 * the current KeyValueDbTable and the AppInfoStore, and are rebuilt when the table or listener
 * changes. So initTable or reload must follow init before database values can be found. String
 * values also feed placeholder expansion, delimited arrays and JSON helpers.
 */
package app.res2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import app.database2.AppInfoStore;
import app.settings.BitmapLoader;
import app.settings.BooleanSettingSource;
import app.settings.DoubleSettingSource;
import app.settings.FloatSettingSource;
import app.settings.IntegerSettingSource;
import app.settings.LongSettingSource;
import app.settings.SettingSource;
import app.settings.StringSettingSource;
import app.util.AppLog;
import app.util.SqliteDB;

import com.pritelor.core.model.DebugSettings;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.CachePrefs;
import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.KeyValueDbTable;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

import features.AppFeatureCheck;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings lookup that reads values from a cache, resources and sqlite key-value tables.
 */
public class ClassNameHelper {

    /**
     * Null until init runs; every static getter reaches the stores through this reference.
     */
    private static ClassNameHelper instance;

    private FloatSettingSource floatStore;
    private IntegerSettingSource integerStore;
    private LongSettingSource longStore;
    private DoubleSettingSource doubleStore;
    private BooleanSettingSource booleanStore;
    private StringSettingSource stringStore;
    private BitmapLoader bitmapStore;
    /**
     * Both the listener and the table start as null, and initStores passes along whatever is
     * current at the time. Stores built before setTable or setAppInfoStore therefore get null for
     * these.
     */
    private AppInfoStore listener = null;
    private KeyValueDbTable table = null;

    /**
     * Stores are built right away, with a null table and a null listener.
     */
    private ClassNameHelper(final Context context) {
        initStores(context);
    }

    /**
     * Shared string path. A cache hit returns the cached string. On a miss the stores are queried,
     * and the result is cached only when it is non-null and non-empty, so an empty value is looked
     * up again on every call. There is no init check here, so callers must run checkInitialized
     * first.
     */
    private static String loadValue(String key, String defaultValue) {
        String value;
        String cKey = cacheKey(key);

        final CachePrefs prefs = CachePrefs.getInstance();

        if (prefs.contains(cKey)) {
            value = prefs.getString(cKey, defaultValue);
            logEntry(Log.VERBOSE, new SettingSource.Result<>(key, "cache", value, true));
        } else {
            value = instance.fetch(instance.getStringStore(), key, defaultValue);
            if (value != null && !value.isEmpty()) {
                prefs.putString(cKey, value);
            }
        }

        return value;
    }

    /**
     * For example, "theme" becomes "settings_kv_theme". All value types share this prefix, so the
     * same key read as an int and as a string uses one cache slot.
     */
    public static String cacheKey(String key) {
        return "settings_kv_"
                + key;
    }

    private SettingSource<String> getStringStore() {
        return stringStore;
    }

    /**
     * If DatabaseAccess returns no wrapper, a null table is passed on, and all stores are still
     * rebuilt. Because replaceTable checks for an instance, this only works after init.
     */
    public static void initTable() {

        SqliteDB db = DatabaseAccess.getDatabaseWrapper();
        KeyValueDbTable table = null;
        if (db != null) {
            SQLiteDatabase sqLiteDatabase = db.getDatabase();
            table = new KeyValueDbTable(sqLiteDatabase,
                    "settings_kv",
                    "key",
                    "value",
                    "default_value");
        }

        replaceTable(table);
    }

    /**
     * Replaces any earlier instance, dropping its table and listener.
     */
    public static void init(final Context context) {
        Objects.requireNonNull(context, "context == null");
        instance = new ClassNameHelper(context);
    }

    @SuppressLint("LogNotTimber")
    private static <T> void logEntry(final int priority, final SettingSource.Result<T> result) {
        if (DebugSettings.getInstance().isDebugEnabled()) {

            String content = (result.getKey() + ", " + "("
                    + result.getSource() + "): " + result.getValue())
                    .replaceAll("[\n\r\t]", " ");
            switch (priority) {
                case Log.DEBUG:
                    Log.d("Settings", content);
                    break;
                case Log.INFO:
                    Log.i("Settings", content);
                    break;
                case Log.VERBOSE:
                    Log.v("Settings", content);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds the table and stores, but never touches CachePrefs, so keys that are already cached
     * keep returning their cached values.
     */
    public static void reload() {
        initTable();
    }

    public static String getStringOrResource(final String key, final int resourceId) {
        // The resource string is resolved first and becomes the default, so getStringOrDefault's
        // non-null check applies to it.
        return getStringOrDefault(key, Controller.getAppContext().getString(resourceId));
    }

    /**
     * Key and default must both be non-null. When loadValue yields null, the default is written
     * into the cache under this key, so later calls return it from the cache without querying the
     * stores.
     */
    public static String getStringOrDefault(final String key, final String defaultValue) {
        checkInitialized();
        Objects.requireNonNull(key);
        Objects.requireNonNull(defaultValue);

        final String value;
        final String cacheKey = cacheKey(key);
        String val = defaultValue;

        value = loadValue(key, val);

        if (value == null) {
            CachePrefs.getInstance().putString(cacheKey, val);
        } else {
            val = value;
        }

        return val;
    }

    /**
     * Does not call checkInitialized, so calling it before init fails with a
     * NullPointerException. It rebuilds all stores so they pick up the new listener.
     */
    public static void setAppInfoStore(AppInfoStore listener) {
        instance.listener = listener;
        instance.initStores(Controller.getAppContext());
    }

    public static void replaceTable(KeyValueDbTable table) {
        checkInitialized();
        // Goes through setTable, so every store is rebuilt against the new table.
        instance.setTable(table);
    }

    private static void checkInitialized() {
        // Throws NullPointerException with this message when init has not run.
        Objects.requireNonNull(instance, "Settings instance is not initialized. "
                + "Please initialize with Settings.initialize(context)");
    }

    /**
     * The six typed stores share the same context, table and listener, while the bitmap loader
     * gets no listener. This runs on construction, in setTable and in setAppInfoStore.
     */
    private void initStores(final Context context) {
        floatStore = new FloatSettingSource(context, table, listener);
        integerStore = new IntegerSettingSource(context, table, listener);
        longStore = new LongSettingSource(context, table, listener);
        doubleStore = new DoubleSettingSource(context, table, listener);
        booleanStore = new BooleanSettingSource(context, table, listener);
        stringStore = new StringSettingSource(context, table, listener);
        bitmapStore = new BitmapLoader(context, table);
    }

    /**
     * Expands placeholders of the form {:name:}, where name is made of word characters. For
     * example, "Hi {:user:}" with user set to "Ann" becomes "Hi Ann". A null input gives "".
     * Placeholders whose lookup is empty or missing stay as they are.
     */
    public static String resolve(String string) {
        String output = "";
        if (string != null) {
            output = string;
            // replace placeholders
            Pattern p = Pattern.compile("\\{:([\\w]+):\\}");
            // Matching runs over the original string, so placeholders inside a substituted value
            // are never expanded. Each replace swaps every occurrence of that token.
            Matcher m = p.matcher(string);
            while (m.find()) {
                final String token = m.group();
                // Strips the delimiters to get the key, so "{:user:}" becomes "user". getString
                // passes a null default.
                String repl = getString(token.replace("{:", "").replace(":}", ""));
                if (!TextUtils.isEmpty(repl)) {
                    output = output.replace(token, repl);
                }
            }
        }
        return output;
    }

    private <T> T fetch(final SettingSource<T> settingStore,
                        final String key, T defaultVal) {

        SettingSource.Result<T> result;
        // The flag is read once per call. When it is enabled, both fromDatabase steps are skipped,
        // leaving the prefixed resource, the app database (prefixed, then plain) and the plain
        // resource.
        boolean isFeatureEnabled = AppFeatureCheck.isEnabled();

        // The prefixed name is tried first. For example, key "theme" is looked up as
        // "ANDROID_theme" in resources, with a null default so that a miss stays unfound.
        result = settingStore.fromResource("ANDROID_" + key, null);

        if (!isFeatureEnabled && !result.isFound()) {
            // Every later step is tried only while no earlier step has found a value. The order
            // is: prefixed then plain database, prefixed then plain app database, and then the
            // plain resource.
            result = settingStore.fromDatabase("ANDROID_" + key, defaultVal);
        }

        if (!isFeatureEnabled && !result.isFound()) {
            result = settingStore.fromDatabase(key, defaultVal);
        }

        if (!result.isFound()) {
            result = settingStore.fromAppDatabase("ANDROID_" + key, defaultVal);
        }

        if (!result.isFound()) {
            result = settingStore.fromAppDatabase(key, defaultVal);
        }

        if (!result.isFound()) {
            result = settingStore.fromResource(key, defaultVal);
        }

        if (!result.isFound()) {
            // finally fall back to the default value
            result = new SettingSource.Result<>(key, "default", defaultVal, false);
        }

        // Every fetch is logged at INFO with the source that answered. Cache hits in the getters
        // are logged at VERBOSE instead.
        logEntry(Log.INFO, result);

        return result.getValue();
    }

    /**
     * A null or empty delimiter returns null even before the init check. The delimiter is a
     * regular expression for String.split, so "|" or "." must be escaped. This calls fetch
     * directly, so CachePrefs is never read or written. An empty value gives null.
     */
    public static String[] getSeparatedValues(String key, String delimiter) {
        if (TextUtils.isEmpty(delimiter)) {
            return null;
        }
        checkInitialized();

        final String featuresData;
        String[] result = null;
        featuresData = instance.fetch(instance.getStringStore(), key, "");
        if (!TextUtils.isEmpty(featuresData)) {
            result = featuresData.split(delimiter);
        }

        return result;
    }

    public static Bitmap getBitmap(String key, int width, int height) {
        checkInitialized();
        // No CachePrefs step; every call goes to the BitmapLoader.
        return instance.getBitmapStore().loadBitmap(key, width, height);
    }

    private BitmapLoader getBitmapStore() {
        return bitmapStore;
    }

    public static Boolean getBooleanOrResource(String key, int resourceId) {
        // The resource boolean is read before the init check and becomes the default.
        boolean value = Controller.getAppContext().getResources().getBoolean(resourceId);
        return getBoolean(key, value);
    }

    /**
     * On a cache miss, a non-null fetched value is cached and returned. If the default is null and
     * nothing is found, null is returned and nothing is cached. getDouble, getFloat, getInt and
     * getLong follow the same steps.
     */
    public static Boolean getBoolean(String key, Boolean defaultVal) {
        checkInitialized();
        Boolean result = defaultVal;
        String cacheKey = cacheKey(key);
        if (CachePrefs.getInstance().contains(cacheKey)) {
            result = CachePrefs.getInstance().getBoolean(cacheKey, defaultVal);
            logEntry(Log.VERBOSE, new SettingSource.Result<Boolean>(key, "cache", result, true));
        } else {
            Boolean b = instance.fetch(instance.getBooleanStore(), key, defaultVal);
            if (b != null) {
                result = b;
                CachePrefs.getInstance().putBoolean(cacheKey, result);
            }
        }

        return result;
    }

    private SettingSource<Boolean> getBooleanStore() {
        return booleanStore;
    }

    public static Double getDouble(String key, Double defaultVal) {
        checkInitialized();
        Double result = defaultVal;
        String cacheKey = cacheKey(key);
        if (CachePrefs.getInstance().contains(cacheKey)) {
            result = CachePrefs.getInstance().getDouble(cacheKey, defaultVal);
            logEntry(Log.VERBOSE, new SettingSource.Result<Double>(key, "cache", result, true));
        } else {
            Double d = instance.fetch(instance.getDoubleStore(), key, defaultVal);
            if (d != null) {
                result = d;
                CachePrefs.getInstance().putDouble(cacheKey, result);
            }
        }

        return result;
    }

    private SettingSource<Double> getDoubleStore() {
        return doubleStore;
    }

    public static Float getFloat(String key, Float defaultVal) {
        checkInitialized();
        Float result = defaultVal;
        String cacheKey = cacheKey(key);
        if (CachePrefs.getInstance().contains(cacheKey)) {
            result = CachePrefs.getInstance().getFloat(cacheKey, defaultVal);
            logEntry(Log.VERBOSE, new SettingSource.Result<Float>(key, "cache", result, true));
        } else {
            Float f = instance.fetch(instance.getFloatStore(), key, defaultVal);
            if (f != null) {
                result = f;
                CachePrefs.getInstance().putFloat(cacheKey, result);
            }
        }

        return result;
    }

    private SettingSource<Float> getFloatStore() {
        return floatStore;
    }

    /**
     * The int default is boxed, so fetch always receives a non-null default.
     */
    public static Integer getInt(String key, int defaultVal) {
        checkInitialized();
        Integer result = defaultVal;
        String cacheKey = cacheKey(key);
        if (CachePrefs.getInstance().contains(cacheKey)) {
            result = CachePrefs.getInstance().getInt(cacheKey, defaultVal);
            logEntry(Log.VERBOSE, new SettingSource.Result<Integer>(key, "cache", result, true));
        } else {
            Integer i = instance.fetch(instance.getIntegerStore(), key, defaultVal);
            if (i != null) {
                result = i;
                CachePrefs.getInstance().putInt(cacheKey, result);
            }
        }

        return result;
    }

    private SettingSource<Integer> getIntegerStore() {
        return integerStore;
    }

    public static JSONArray getJsonArray(String key) {
        return getJsonArrayOrDefault(key, null);
    }

    /**
     * defaultVal is JSON text, not a parsed array. A missing, empty or invalid value gives an
     * empty JSONArray, never null, and a parse failure is only logged at verbose level.
     */
    public static JSONArray getJsonArrayOrDefault(String key, String defaultVal) {
        JSONArray output = null;
        try {
            String result = getStringValue(key, defaultVal);
            if (!TextUtils.isEmpty(result)) {
                output = new JSONArray(result);
            }

        } catch (JSONException e) {
            AppLog.verboseWithError("Settings", "getJSONArray", e);
        }

        if (output == null) {
            output = new JSONArray();
        }

        return output;
    }

    /**
     * Never returns null: a missing, empty or invalid value gives an empty JSONObject.
     */
    public static JSONObject getJsonObject(String key) {
        JSONObject output = null;
        try {
            String result = getStringValue(key, null);
            if (!TextUtils.isEmpty(result)) {
                output = new JSONObject(result);
            }
        } catch (JSONException e) {
            AppLog.verboseWithError("Settings", "getJSONObject", e);
        }

        if (output == null) {
            output = new JSONObject();
        }

        return output;
    }

    /**
     * Returns defaultObject, which may be null, when the value is missing, empty or invalid.
     * Invalid JSON is logged as an error naming the key.
     */
    public static JSONObject getJsonObjectOrDefault(String key, JSONObject defaultObject) {
        JSONObject object = null;
        try {
            String result = getStringValue(key, null);
            if (!TextUtils.isEmpty(result)) {
                object = new JSONObject(result);

            }
        } catch (JSONException e) {
            AppLog.error("Settings", "getJSONObject(" + key + ") has invalid JSON");
        }

        if (object == null) {
            object = defaultObject;
        }

        return object;
    }

    /**
     * The result is a primitive, so a cached or fetched Long is unboxed on return.
     */
    public static long getLong(String key, long defaultVal) {
        checkInitialized();
        long result = defaultVal;
        String cacheKey = cacheKey(key);
        if (CachePrefs.getInstance().contains(cacheKey)) {
            result = CachePrefs.getInstance().getLong(cacheKey, defaultVal);
            logEntry(Log.VERBOSE, new SettingSource.Result<Long>(key, "cache", result, true));
        } else {
            Long aLong = instance.fetch(instance.getLongStore(), key, defaultVal);
            if (aLong != null) {
                result = aLong;
                CachePrefs.getInstance().putLong(cacheKey, result);
            }
        }

        return result;
    }

    private SettingSource<Long> getLongStore() {
        return longStore;
    }

    public static String getString(String key) {
        return getStringValue(key, null);
    }

    public static String getStringResDefault(final String key,
                                             final int defStringId) {
        // Unlike getStringOrResource, this path never writes the default into the cache when the
        // lookup gives null.
        return getStringValue(key, Controller.getAppContext().getString(defStringId));
    }

    public static String getStringValue(String key, String defaultVal) {
        checkInitialized();

        return loadValue(key, defaultVal);
    }

    /**
     * The value is split on commas with no trimming. For example, "a, b" gives ["a", " b"], and an
     * empty found value gives [""] rather than the defaults. The defaults are returned only when
     * the lookup gives null.
     */
    public static String[] getStringArray(String key, String[] defaults) {
        checkInitialized();
        String[] result = defaults;
        String value = loadValue(key, null);
        if (value != null) {
            result = value.split(",");
        }

        return result;
    }

    /**
     * @param table database table providing App Settings
     */
    public void setTable(KeyValueDbTable table) {
        this.table = table;
        // The stores keep the table passed at construction, so they must be rebuilt to see the new
        // table.
        initStores(Controller.getAppContext());
    }
}
