package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sync.BackgroundExecutor;
import app.ui.details.BooleanCallback;
import androidx.appcompat.content.res.AppCompatResources;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.CursorUtil;
import app.util.FileCache;
import app.util.ImageLoader;
import app.util.SqliteDB;
import app.util.ViewUtil;
import features.AppFeatureCheck;

import com.selbero.azimov.Controller;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteException;

/**
 * An implementation of theming for our application to repace Android's
 * resources.
 */
public class ThemeResources extends DataObject {

    private static final String LC = "Theme";

    private static final String[] FALSE_VALUES = {"0", "false", "no"};

    private static final String[] TRUE_VALUES = {"1", "true", "yes"};

    /**
     * The six theme maps are static and shared across threads, so each is wrapped in a
     * synchronized map. A key mapped to null means it was already looked up and nothing was found,
     * and the getters check containsKey so they do not repeat the lookup.
     */
    private static final Map<String, Integer> colorMap = Collections.synchronizedMap(new HashMap<>());

    private static final Map<String, Float> floatMap = Collections.synchronizedMap(new HashMap<>());

    private static final Map<String, Integer> intMap = Collections.synchronizedMap(new HashMap<>());

    private static final Map<String, String> stringMap = Collections.synchronizedMap(new HashMap<>());

    private static final Map<String, Boolean> booleanMap = Collections.synchronizedMap(new HashMap<>());

    private static final Map<String, String> imageMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Returns the themed integer for a name, falling back to an integer resource.
     *
     * @param name  the theme name
     * @param resId the resource ID used if the theme does not provide a value.
     * @return the integer value
     */
    public static int getIntegerRes(final String name, final int resId) {
        // The resource integer is read eagerly, even when the theme overrides the name, so resId
        // must always be valid or getInteger throws.
        return getIntValue(name, Controller.getAppContext().getResources().getInteger(resId));
    }

    /**
     * Returns the themed float for a name, falling back to a dimension resource.
     *
     * @param name  the theme name
     * @param resId the resource ID used if the theme does not provide a value.
     * @return the float value
     */
    public static float getDimenRes(final String name, final int resId) {
        // The pixel size of the resource is converted with pxToSp before it is used as the
        // fallback, so themed floats and fallbacks are in the same unit.
        return getFloat(name, AppUtil.pxToSp(Controller.getAppContext().getResources().getDimensionPixelSize(resId)));
    }

    /**
     * Load a drawable from a web URL (cached file) or a local resource name.
     */
    @Nullable
    private static Drawable loadDrawable(@NonNull final Context context,
                                         final String value) {

        // Null or empty values give null, so the caller can go on to the next lookup source.
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        Drawable drawable = null;
        // Only http and https values are read from the file cache. This method never starts a
        // download, so an uncached URL gives null.
        if (value.startsWith("http://") || value.startsWith("https://")) {
            // web based image
            final Bitmap bitmap = loadBitmap(value);
            if (bitmap != null) {
                drawable = ImageLoader.toDrawable(context, bitmap);
            }
        } else {
            drawable = ResourceHelper.getDrawableByName(context, value);
        }
        return drawable;
    }

    /**
     * Resolves a drawable by theme name in this order: a literal colour, the image map, the colour
     * map, and then, only if resourceBacking is set, a local drawable and a local colour of the
     * same name.
     */
    public static Drawable getDrawable(final String name, final boolean resourceBacking) {
        final Context context = Controller.getAppContext();

        Drawable drawable = null;

        if (!TextUtils.isEmpty(name)) {
            // special color prefix
            if (name.startsWith("#") || name.startsWith("0x")) {
                // Every "0x" is replaced, not only the leading one, so "0xFF0000" becomes
                // "#FF0000" for Color.parseColor.
                final String value = name.replace("0x", "#");
                try {
                    return new ColorDrawable(Color.parseColor(value));
                } catch (IllegalArgumentException e) {
                    AppLog.verboseWithError(LC, "Illegal color", e);
                }
                return null;
            }

            // check the image-map
            final String image = imageMap.get(name);
            if (image != null) {
                drawable = loadDrawable(context, image);
            }

            // check the color map for a match
            if (drawable == null) {
                final Integer color = ThemeResources.colorMap.get(name);
                if (color != null) {
                    drawable = new ColorDrawable(color);
                }
            }
        }

        // This step runs even when name is null or empty, so ResourceHelper must handle such
        // names.
        if (resourceBacking) {
            // use the name to perform local resource lookup
            if (drawable == null) {
                drawable = ResourceHelper.getDrawableByName(context, name);
            }
            // by name
            if (drawable == null) {
                final Integer color = ResourceHelper.getColorByName(context, name);
                // A resolved colour of 0 (fully transparent black) is treated as not found.
                if (color != null && color != 0) {
                    drawable = new ColorDrawable(color);
                }
            }
        }

        return drawable;
    }

    /**
     * Fetch a drawable based on resource name, but handles state variants.
     *
     * @param context    the context
     * @param resourceId the base resource ID
     * @return a resolved drawable or {@code null} if not found
     */
    public static Drawable getDrawableById(final Context context,
                                           final int resourceId) {
        // The themed state variants of the resource's entry name are tried first, with local
        // resources off, so only theme-provided variants can replace the packaged drawable.
        final String name = getResourceName(resourceId);
        Drawable drawable = getStateListDrawable(name, false);
        if (drawable == null) {
            try {
                // A missing resource gives null instead of throwing.
                drawable = androidx.core.content.ContextCompat.getDrawable(context, resourceId);
            } catch (Resources.NotFoundException e) {
                // ignored
            }
        }
        return drawable;
    }

    /**
     * Fetch a state list drawable
     *
     * @param baseName the base name
     * @param resource if local resources may be used for lookup
     * @return a resolved state list drawable or {@code null} if not found
     */
    public static StateListDrawable getStateListDrawable(final String baseName,
                                                         final boolean resource) {
        // Each state is looked up as baseName plus a suffix such as "_pressed". The result is null
        // unless at least one variant resolves, so an empty StateListDrawable is never returned.
        boolean found = false;

        // build the state drawable
        final StateListDrawable stateDrawable = new StateListDrawable();

        // pressed
        Drawable drawable = getDrawable(baseName + "_pressed", resource);
        if (drawable != null) {
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable);
            found = true;
        }

        // checked
        drawable = getDrawable(baseName + "_checked", resource);
        if (drawable != null) {
            stateDrawable.addState(new int[]{android.R.attr.state_checked}, drawable);
            found = true;
        }

        // selected
        drawable = getDrawable(baseName + "_selected", resource);
        if (drawable != null) {
            stateDrawable.addState(new int[]{android.R.attr.state_selected}, drawable);
            found = true;
        }

        // focused
        drawable = getDrawable(baseName + "_focused", resource);
        if (drawable != null) {
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, drawable);
            found = true;
        }

        // disabled
        drawable = getDrawable(baseName + "_disabled", resource);
        if (drawable != null) {
            // The negative attribute matches views whose enabled state is false.
            stateDrawable.addState(new int[]{-android.R.attr.state_enabled},
                    drawable);
            found = true;
        }

        // normal state
        drawable = getDrawable(baseName + "_normal", resource);
        if (drawable != null) {
            stateDrawable.addState(new int[]{}, drawable);
            found = true;
        }

        if (found) {
            return stateDrawable;
        } else {
            return null;
        }
    }

    public static String getResourceName(final String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getResourceName(final int resourceId) {
        return getResourceEntryName2(Controller.getAppContext(), resourceId);
    }

    public static String getResourceEntryName2(final Context context,
                                               final int resourceId) {
        // Returns null when there is no context. Callers then pass null names into the theme maps.
        if (context != null) {
            return context.getResources().getResourceEntryName(resourceId);
        } else {
            return null;
        }
    }

    public static String getResourceTypeName2(final Context context,
                                              final int resourceId) {
        return context.getResources().getResourceTypeName(resourceId);
    }

    public static int getIntFromResource(final Context context,
                                         final String name,
                                         final int id) {
        return getIntegerRes(name, id);
    }

    public static boolean getBoolean(final String name,
                                     final boolean defaultValue) {
        // A cached null means the name was already resolved without a value, so the default is
        // returned without another lookup.
        Boolean value = booleanMap.get(name);
        // check if not exists
        if (value == null && !booleanMap.containsKey(name)) {
            // lookup the themed string
            final String svalue = stringMap.get(name);
            // A themed string can supply a flag when the database gave no flag row. Unrecognised
            // text falls through to the boolean resource.
            value = parseBoolean(svalue);
            if (value == null) {
                value = ResourceHelper.getBooleanResource(name,
                        defaultValue);
            }
            // The first resolved value is cached, even when it came from defaultValue. Later calls
            // with a different default for the same name still get this first result.
            booleanMap.put(name, value);
        }

        return (value == null) ? defaultValue : value;
    }

    public static String getString2(final String name) {
        return getStringValue(name, true);
    }

    public static String getStringValue(final String name,
                                        final boolean fetchResource) {
        String value = null;

        // the map
        value = stringMap.get(name);
        // A missing value is cached as null so the resource lookup is not repeated. A lookup with
        // fetchResource false therefore stops later calls from ever fetching the resource.
        if (value == null && !stringMap.containsKey(name)) {
            // lookup the string resource
            if (fetchResource && value == null) {
                value = ResourceHelper.getStringResource(name);
            }
            stringMap.put(name, value);
        }
        return value;
    }

    /**
     * Read a float resource value.
     */
    private static float readFloatValue(final Context context,
                                        final int resId) {

        final TypedValue floatval = new TypedValue();
        // resolveRefs is true so that references are followed to the final value. getFloat only
        // gives a meaningful result for float-typed resources.
        context.getResources().getValue(resId, floatval, true);
        return floatval.getFloat();
    }

    private static void invokeCallback(@Nullable BooleanCallback callback, boolean hasThemeViews) {
        if (callback != null) {
            callback.onResult(hasThemeViews);
        }
    }

    /**
     * Fetch pre-main assets.
     *
     * @param callback the callback
     */
    private static void preloadRemoteAssets(@Nullable BooleanCallback callback) {

        Cursor themeAssets = null;
        // Find elements

        final SqliteDB db = DatabaseAccess.getDatabaseWrapper();
        if (db != null) {
            if (SqliteDB.tableExists(db, "theme")) {
                final String query = "SELECT value FROM theme WHERE"
                        + " (os='android' OR os='all') AND"
                        + " (value LIKE 'http://%' OR value LIKE 'https://%') AND"
                        + " requirement='pre-main'";
                // A failed query leaves the cursor null, and the result is then false.
                try {
                    themeAssets = db.rawQuery(query);
                } catch (SQLException e) {
                    // ignored
                }
            }
        }
        boolean hasThemeViews = false;

        try {
            // check assets
            if (themeAssets != null && themeAssets.getCount() > 0) {
                hasThemeViews = true;

                // for each theme
                while (themeAssets.moveToNext()) {
                    final String url = themeAssets.getString(0);

                    // check has cached file already
                    hasThemeViews &= FileCache.getInstance().getFileSync(url) != null;
                }
            }
        } catch (Throwable e) {
            AppLog.errorWithThrowable(LC, "Error downloading assets", e);
        } finally {
            // close the cursor
            CursorUtil.closeQuietly(themeAssets);
        }

        // The lambda needs an effectively final copy of the result.
        final boolean finalResult = hasThemeViews;
        AppUtil.runOnUiThread(() -> invokeCallback(callback, finalResult));
    }

    /**
     * Parse a string as a Boolean
     *
     * @param string the string
     * @return the Boolean value or {@code null} for unknown
     */
    private static Boolean parseBoolean(final String string) {
        Boolean val = null;

        // Matching ignores case, so "YES" gives true. Anything outside the two lists gives null
        // instead of false.
        if (AppUtil.hasText(string)) {
            // check for true
            for (final String value : TRUE_VALUES) {
                if (string.equalsIgnoreCase(value)) {
                    val = true;
                    break;
                }
            }

            if (val == null) {
                // check for false
                for (final String value : FALSE_VALUES) {
                    if (string.equalsIgnoreCase(value)) {
                        val = false;
                        break;
                    }
                }
            }
        }

        return val;
    }

    /**
     * Parse a colour
     *
     * @param string the string
     */
    public static Integer parseColor(String string) {
        if (string != null) {
            // A "#" is added when missing, so "ff0000" and "#ff0000" parse the same. Bad input is
            // logged and gives null.
            if (!string.startsWith("#")) {
                string = "#" + string;
            }

            Integer color = null;
            try {
                color = Color.parseColor(string);
            } catch (IllegalArgumentException e) {
                AppLog.verbose("Theme", "parseColor:" + e.getMessage());
            }

            return color;
        } else {
            return null;
        }
    }

    /**
     * Apply the themed colour of a resource as a tint.
     *
     * @param context The context
     * @param drawable The drawable
     * @param resId resource for color
     */
    public static void applyTint(final Context context, Drawable drawable, int resId) {
        ViewUtil.applyTintColor(drawable, getColorRes(context, resId));
    }

    /**
     * Pull the main theme out of the database into memory. This should be called
     * after database creation, and should not be called until the database is
     * created.
     */
    public static void loadThemeFromDatabase() {
        Cursor cur = null;
        final SqliteDB db = DatabaseAccess.getDatabaseWrapper();
        try {
            if (db != null) {
                cur = db.rawQuery("SELECT name, type, value, resolution FROM "
                        + "theme WHERE (os='android' OR os='all')"
                        + " AND requirement='pre-main'");

                while (cur.moveToNext()) {
                    final String name = cur.getString(0);
                    final String type = cur.getString(1);
                    final String value = cur.getString(2);
                    final String resolution = cur.getString(3);
                    final ThemeType t = ThemeType.fromString(type);

                    if (t != null) {
                        switch (t) {
                            case color:
                                // An unparseable colour is stored as null, which marks the name as
                                // resolved with no colour and blocks the resource fallback in
                                // getColor.
                                ThemeResources.colorMap.put(name, parseColor(value));
                                break;
                            case dimen:
                                // ignore resolution for now
                                try {
                                    // A dimen value fills both maps where it parses. For example,
                                    // "12" gives 12.0f and 12, while "1.5" only fills floatMap.
                                    ThemeResources.floatMap.put(name, Float.valueOf(value));
                                } catch (NumberFormatException e) {
                                    // Ignore
                                }

                                try {
                                    ThemeResources.intMap.put(name, Integer.parseInt(value));
                                } catch (NumberFormatException e) {
                                    // Ignore
                                }

                                break;
                            case flag:
                                final Boolean bool = parseBoolean(value);
                                // Unrecognised flag text is not stored, so getBoolean can still
                                // fall back to the string and resource lookups.
                                if (bool != null) {
                                    ThemeResources.booleanMap.put(name, bool);
                                }
                                break;
                            case image:
                                ThemeResources.imageMap.put(name, value);
                                break;
                            case string:
                                ThemeResources.stringMap.put(name, value);
                                break;
                        }
                    } else {
                        // Types that parse but have no case here (font_spec, font, size) are
                        // skipped without a log entry.
                        AppLog.error(LC, "Unrecognised theme type " + type);
                    }
                }
            }
        } catch (SQLiteException e) {
            AppLog.verbose(LC, e.getMessage());
        } finally {
            CursorUtil.closeQuietly(cur);
        }
    }

    /**
     * Clear all of the theme caches.
     */
    public static void clearCaches() {
        colorMap.clear();
        floatMap.clear();
        intMap.clear();
        stringMap.clear();
        booleanMap.clear();
        imageMap.clear();
    }

    /**
     * Fetch the remote theme-data
     *
     * @param callback the callback
     */
    public static void fetchThemeAsync(final BooleanCallback callback) {
        final String accessCode = ModelBootstrap.getEventNameOrEmpty();
        // Without an event name there is no theme to fetch, so the callback gets false at once on
        // the caller's thread.
        if (TextUtils.isEmpty(accessCode)) {
            if (callback != null) {
                callback.onResult(Boolean.FALSE);
            }
            return;
        }

        // check for app feature check
        if (AppFeatureCheck.check()) {
            if (callback != null) {
                callback.onResult(Boolean.FALSE);
            }
            return;
        }

        // fetch the theme
        BackgroundExecutor.getInstance().execute(() -> preloadRemoteAssets(callback));
    }

    /**
     * Load an image-file
     *
     * @param url the url of the cached file
     * @return the bitmap
     */
    private static Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        if (url != null) {
            // fetch from the file cache
            File file = FileCache.getInstance().getCachedFile(url);
            // read from disk
            if (file != null) {
                try {
                    // get bitmap
                    bitmap = ImageLoader.decodeFile(file.getPath(), ImageLoader.defaultOptions());
                } catch (Throwable e) {
                    AppLog.debug(LC, e.getMessage());
                }
            }
        }
        return bitmap;
    }

    public static int getColorRes(final Context context, final int rid) {
        // A colour is taken only from the theme maps here. The resource lookup is left to
        // ContextCompat so the packaged colour is used by id.
        final Integer id = ThemeResources.getColor(context, getResourceName(rid), false);
        return (id == null) ? androidx.core.content.ContextCompat.getColor(context, rid)
                : id;
    }

    public static Integer getColor(final Context context,
                                   final String name,
                                   final boolean fallback) {
        // check the colour first
        Integer color = colorMap.get(name);
        // The result, null included, is cached under the name. A first call with fallback false
        // therefore stops a later call with fallback true from reading the resource.
        if (color == null && !colorMap.containsKey(name)) {
            // try and get the resource as a fallback
            if (fallback) {
                color = ResourceHelper.getColorByName(context, name);
            }
            colorMap.put(name, color);
        }
        // return
        return color;
    }

    public static float getFloat(final String name,
                                 final float defaultValue) {
        final Float value = getCachedFloat(name, true);
        return (value == null) ? defaultValue : value;
    }

    public static float getFloatRes(final String name,
                                    final int rid) {
        // readFloatValue is only called when neither the theme nor a named resource gives a value.
        final Float value = getCachedFloat(name, true);
        return (value == null) ? readFloatValue(Controller.getAppContext(), rid) : value;
    }

    /**
     * Access a float from the cache
     *
     * @param name       the name
     * @param usecontext if should load from context if not cached
     * @return the float or null for none
     */
    public static Float getCachedFloat(final String name,
                                          final boolean usecontext) {
        // Same caching rule as getColor: the first call decides whether a resource lookup happens
        // for this name.
        Float value = floatMap.get(name);
        if (value == null && !floatMap.containsKey(name)) {
            if (usecontext) {
                value = ResourceHelper.getFloatResource(name);
            }
            floatMap.put(name, value);
        }
        return value;
    }

    public static int getIntValue(final String name,
                                  final int defaultValue) {
        final Integer value = getCachedInt(name, true);
        return (value == null) ? defaultValue : value;
    }

    /**
     * Access a int from the cache
     *
     * @param name       the name
     * @param usecontext if should load from context if not cached
     * @return the integer or null for none
     */
    public static Integer getCachedInt(final String name,
                                       final boolean usecontext) {
        Integer value = intMap.get(name);
        // Integer dimen rows from the theme land here. Non-integer strings such as "1.5" leave the
        // name absent until it is looked up again.
        if (value == null && !intMap.containsKey(name)) {
            if (usecontext) {
                value = ResourceHelper.getIntegerResourceByName(name);
            }
            intMap.put(name, value);
        }
        return value;
    }

    public static int getThemeInt(final int rid) {
        final int defaultValue = Controller.getAppContext().getResources().getInteger(rid);
        return getIntValue(getResourceName(rid), defaultValue);
    }

    @Override
    public String getTableName() {
        return "theme";
    }

    @Override
    protected void load() {
        // Theme data is static and never loaded through the entity mechanism, so calling load is
        // an error.
        throw new AbstractMethodError();
    }

    /**
     * Resolves a dimension from a list of candidate keys. For each key, the prefixed and suffixed
     * name is tried first, then the bare key. After that come defaultValue and then defaultResId.
     */
    public static class DimenBuilder {

        Context context;

        private String lastKey;

        ArrayList<String> keys;

        Float defaultValue;

        String prefix;

        String suffix;

        int defaultResId;

        private DimenBuilder(final Context context) {
            keys = new ArrayList<>();
            prefix = "";
            suffix = "";
            this.context = context;
        }

        /**
         * Create a new dimen-builder.
         *
         * @param context the context
         * @return the builder
         */
        public static DimenBuilder create(final Context context) {
            return new DimenBuilder(context);
        }

        /**
         * Access floating-value
         *
         * @return the dimen float value
         */
        public Float getFloat() {
            Float value = null;
            for (final String key : keys) {
                // The decorated name is only tried when a prefix or suffix is set, so a bare key
                // is not looked up twice.
                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    value = ThemeResources.getCachedFloat(prefix + key + suffix, true);
                }
                // check against non-prefixed value
                if (value == null) {
                    // With a default resource set, the bare key is looked up in the theme only,
                    // because the resource itself comes last through defaultResId.
                    value = ThemeResources.getCachedFloat(key, (defaultResId == 0));
                }

                if (value != null) {
                    break;
                }
            }
            if (value == null && defaultValue != null) {
                value = defaultValue;
            }
            if (value == null && defaultResId != 0) {
                // getDimension returns pixels. getDimen converts its fallback to sp instead, so
                // the two methods differ only when the default resource is used.
                value = context.getResources().getDimension(defaultResId);
            }
            return value;
        }

        /**
         * Access the value as an integer.
         *
         * @return the integer value
         */
        public Integer getInteger() {
            Float value = null;
            Integer int_value = null;
            for (final String key : keys) {
                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    int_value = ThemeResources.getCachedInt(prefix + key + suffix, true);
                }
                // fall back, get float and truncate
                if (int_value == null) {
                    value = ThemeResources.getCachedFloat(key, (defaultResId == 0));
                    if (value != null) {
                        // Truncates toward zero, so 12.9f becomes 12. defaultValue is never used
                        // by this method.
                        int_value = (int) (float) value;
                    }
                }
                if (int_value != null) {
                    break;
                }
            }
            if (int_value == null && defaultResId != 0) {
                // getInteger throws if defaultResId is not an integer resource, for example a
                // dimen.
                int_value = context.getResources().getInteger(defaultResId);
            }
            return int_value;
        }

        public int getInt() {
            // Throws NullPointerException when no key, defaultValue or resource resolves.
            return getFloat().intValue();
        }

        /**
         * Access floating-value
         *
         * @return the dimen float value
         */
        public Float getDimen() {
            Float value = null;
            for (final String key : keys) {
                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    value = ThemeResources.getCachedFloat(prefix + key + suffix, true);
                }
                // check against non-prefixed value
                if (value == null) {
                    value = ThemeResources.getCachedFloat(key, (defaultResId == 0));
                }

                if (value != null) {
                    break;
                }
            }
            if (value == null && defaultValue != null) {
                value = defaultValue;
            }
            if (value == null && defaultResId != 0) {
                value = AppUtil.pxToSp(context.getResources().getDimensionPixelSize(defaultResId));
            }
            return value;
        }

        /**
         * Set the key prefix.
         *
         * @param prefix the prefix
         * @return the builder
         */
        public DimenBuilder withPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        /**
         * Set the default theme-resource ID. This is used for resolving keys when no
         * value exists.
         *
         * @param defaultResId the resource ID
         * @return the builder
         */
        public DimenBuilder withDefaultRes(int defaultResId) {
            this.defaultResId = defaultResId;

            // A zero id adds no key. Each call with a non-zero id adds one more candidate, in call
            // order.
            if (defaultResId != 0) {
                // resolve the name.
                this.lastKey = getResourceEntryName2(context, defaultResId);
                this.keys.add(this.lastKey);

            }

            return this;
        }

        /**
         * Set the key suffix.
         *
         * @param suffix the suffix
         * @return the builder
         */
        public DimenBuilder withSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }
    }

    public static class ColorBuilder {

        Context context;

        int defaultRes;

        ArrayList<String> keys;

        String prefix;

        String suffix;

        private ColorBuilder(final Context context) {
            keys = new ArrayList<>();
            prefix = "";
            suffix = "";
            this.context = context;
        }

        /**
         * A colour counts as found only when it is non-null. With a default resource set, the bare
         * key is looked up in the theme only, leaving the resource to the caller.
         */
        private Integer resolveColor() {
            Integer color = null;
            for (final String key : keys) {
                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    color = ThemeResources.getColor(context, prefix + key + suffix, true);
                }
                if (color == null) {
                    color = ThemeResources.getColor(context, key, (defaultRes == 0));
                }

                if (color != null) {
                    break;
                }
            }
            return (color);
        }

        public static ColorBuilder create(final Context context) {
            return new ColorBuilder(context);
        }

        /**
         * Access the color value
         *
         * @return the color or {@code null} for none
         */
        public Integer getColor() {
            Integer value = resolveColor();
            if (value == null) {
                value = ResourceHelper.getColor(context, defaultRes);
            }
            return value;
        }

        /**
         * Set the key prefix.
         *
         * @param prefix the prefix
         * @return the builder
         */
        public ColorBuilder withPrefix(final String prefix) {
            this.prefix = prefix;
            return this;
        }

        @ColorInt
        public int getColorValue() {
            // A default resource is needed so that a value can always be returned. Without one
            // this throws instead of returning null.
            if (defaultRes != 0) {
                Integer value = resolveColor();

                if (value == null) {
                    value = context.getColor(defaultRes);
                }

                return value;
            }
            throw new IllegalStateException("No default color resource provided");
        }

        /**
         * Set the default theme-resource ID. This is used for resolving keys when no
         * value exists.
         *
         * @param defaultRes the resource ID
         * @return the builder
         */
        public ColorBuilder withDefaultRes(int defaultRes) {
            this.defaultRes = defaultRes;

            // resolve the name.
            this.keys.add(getResourceName(defaultRes));

            return this;
        }

        /**
         * Set the key suffix.
         *
         * @param suffix the suffix
         * @return the builder
         */
        public ColorBuilder withSuffix(final String suffix) {
            this.suffix = suffix;
            return this;
        }
    }

    /**
     * Chainable DrawableBuilder
     */
    public static class DrawableBuilder {

        /**
         * Prefix values
         */
        private String prefix;

        /**
         * Suffix values
         */
        private String suffix;

        /**
         * The default resource
         */
        private int resId;

        /**
         * The default resource name
         */
        private String resName;

        /**
         * The tint color
         */
        private int tint;

        /**
         * The key names
         */
        private ArrayList<String> keys;

        /**
         * The context
         */
        private Context context;

        /**
         * A constructor.
         *
         * @param context the context
         */
        private DrawableBuilder(final Context context) {
            this.keys = new ArrayList<>();
            this.prefix = "";
            this.suffix = "";
            this.context = context;
        }

        public static DrawableBuilder forResource(final int resId) {
            final DrawableBuilder builder = new DrawableBuilder(Controller.getAppContext());
            builder.withResource(resId);
            return builder;
        }

        public static DrawableBuilder create(final Context context) {
            final DrawableBuilder db = new DrawableBuilder(context);
            return (db);
        }

        public static DrawableBuilder forKey(final String key) {
            final DrawableBuilder builder = new DrawableBuilder(Controller.getAppContext());
            builder.addKey(key);
            return builder;
        }

        /**
         * Build the drawable
         *
         * @return the built drawable or {@code null} for none.
         */
        public Drawable build() {
            if (this.context == null) {
                context = Controller.getAppContext();
            }

            Drawable drawable = null;

            // the resource type
            String type = null;
            // The resource type ("drawable" or "color") decides both the local fallback used for
            // the bare key and the final fallback.
            if (this.resId != 0) {
                type = getResourceTypeName2(this.context, this.resId);
            }

            // loop over keys
            for (final String key : keys) {
                // Null prefixes and suffixes from the with* methods are reset to empty, so names
                // never contain "null".
                if (prefix == null) {
                    prefix = "";
                }
                if (suffix == null) {
                    suffix = "";
                }

                final String name = prefix + key + suffix;

                // get the drawable
                drawable = getDrawable(name, true);
                if (drawable == null) {
                    drawable = getDrawable(key, TextUtils.equals(type, "color") || resName == null);
                }
                if (drawable != null) {
                    break;
                }
            }

            // Resource types other than drawable and color give no fallback drawable.
            if (drawable == null && this.resId != 0) {
                if (TextUtils.equals(type, "drawable")) {
                    drawable = AppCompatResources.getDrawable(this.context, this.resId);
                } else if (TextUtils.equals(type, "color")) {
                    final Integer color = ResourceHelper.getColor(this.context, this.resId);
                    if (color != null) {
                        drawable = new ColorDrawable(color);
                    }
                }
            }

            // apply the tint
            if (drawable != null && tint != 0) {
                // The drawable is wrapped and mutated before tinting, so the tint does not leak
                // into other users of a shared drawable state. A tint of 0 means no tint.
                drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
                androidx.core.graphics.drawable.DrawableCompat.setTint(drawable.mutate(), tint);
            }
            return drawable;
        }

        public DrawableBuilder addKey(final String key) {
            this.keys.add(key);
            return this;
        }

        public DrawableBuilder withPrefix(final String prefix) {
            this.prefix = prefix;
            return this;
        }

        public DrawableBuilder withResource(int resId) {
            this.resId = resId;
            if (resId != 0) {
                this.resName = getResourceName(resId);

                // add to requested backup key
                this.keys.add(this.resName);
            }
            return this;
        }

        public DrawableBuilder withSuffix(final String suffix) {
            this.suffix = suffix;
            return this;
        }

        public DrawableBuilder withTint(@ColorInt int color) {
            this.tint = color;
            return this;
        }
    }

    public enum ThemeType {
        color, dimen, font_spec, font, image, size, string, flag;

        /**
         * Utility method to get the enum value of a {@code String} type
         *
         * @param type the type
         * @return the enum value or {@code null} if not found
         */
        static ThemeType fromString(String type) {
            // check for the type
            if (!TextUtils.isEmpty(type)) {
                try {
                    // Parsing ignores case, so "COLOR" maps to color. Unknown text gives null
                    // instead of throwing.
                    return valueOf(type.toLowerCase(Locale.US));
                } catch (Exception e) {
                    // log and return no type
                    AppLog.verbose(LC, "Unknown theme type " + type);
                }
            }
            // no type found
            return null;
        }
    }
}
