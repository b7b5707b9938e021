/*
 * Startup and reset sequence for the app's data model, plus helpers for storage paths, version
 * tracking and locale changes. init hands initialize to a background thread, which clears the
 * string cache, refreshes access restrictions and, on a full reset, ensures the session table. It
 * then moves to the UI thread for onDataReady, which resets in-memory caches and posts
 * DataReadyEvent before sending clearDataAndCaches back to the background. That last step reloads
 * the theme, screen cache and map overlays, then notifies registered ModelListeners and posts
 * DataClearedEvent.
 */
package com.selbero.azimov.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;

import app.bus.EventBus;
import app.database.data.SessionStatusUpdater;
import app.events.AccessRestrictionUpdater;
import app.events.ScreenCache;
import messages.DataClearedEvent;
import messages.DataReadyEvent;
import ratings.ImageRatingCache;
import app.res2.ClassNameHelper;
import app.res2.StringRes;
import app.sync.BackgroundExecutor;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.ArrayUtils;
import app.util.DateUtil;
import app.util.FileCache;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings("deprecation")
public class ModelBootstrap {

    public interface ModelListener {

        /**
         * Called after the model data and caches were reset.
         */
        void onModelReset();
    }

    /**
     * Backed by a HashMap, so duplicate listeners are dropped and notification order is
     * unspecified.
     */
    private static final Set<ModelListener> listeners = Collections
            .synchronizedSet(Collections.newSetFromMap(new HashMap<>()));

    /**
     * Memoized by getFilesFolder for the rest of the process and never reset here.
     */
    private static String filesPath = null;

    /**
     * Copy assets cache files to android device storage.
     */
    public static void copyCacheAssets(final Context context) {

        final AssetManager assetManager = context.getAssets();

        // The flag persists across restarts, so the assets are copied once per install, until
        // updateLocale removes the flag after a language change.
        if (!GlobalPreferences.getInstance().getBoolean(
                "com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED", false)) {
            // The assets have not been copied, do the copy operation
            try {
                String[] folderItems = assetManager.list("cache");
                FileCache cache = FileCache.getInstance();
                // Each file in the "cache" assets folder is handed to FileCache by name, together
                // with an open stream.
                for (String item : folderItems) {
                    cache.addDatFile(item,
                            assetManager.open("cache" + "/" + item));
                }

            } catch (IOException e) {
                // The flag below is still set after a failed copy, so the copy is not tried again.
                AppLog.debugWithError("Model",
                        "copyAssetsCacheToDevice() Failed to copy assets cache",
                        e);
            }

            // Mark assets as cached
            GlobalPreferences.getInstance().putBoolean(
                    "com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED", true);
        }
    }

    public static String getCacheFolder(final Context context) {
        String dirPath = null;

        // The external cache is used only when isExternalStorageUsable agrees and the directory is
        // available; otherwise the internal cache is used. Either way the path ends with a
        // separator.
        if (isExternalStorageUsable()) {
            if (context.getExternalCacheDir() != null) {
                dirPath = context.getExternalCacheDir().toString()
                        + File.separator;
            }
        }

        if (TextUtils.isEmpty(dirPath)) {
            dirPath = context.getCacheDir().toString() + File.separator;
        }

        File f = new File(dirPath);
        if (!f.exists()) {
            // A failed mkdirs is only logged, and the path is returned anyway.
            if (!f.mkdirs()) {
                AppLog.debug("Model", "Could not create folder");
                AppLog.verbose("Model", "\t" + f);

            }
        }

        return dirPath;
    }

    /**
     * Path to application files storage. The files folder is only accessible
     * from this application.
     */
    public static String getFilesFolder(final Context context) {

        // Unlike getCacheFolder, this result has no trailing separator and is computed only once,
        // so a later change in storage state does not move it.
        if (filesPath == null) {
            if (isExternalStorageUsable()) {
                File root = context.getExternalFilesDir(null);
                if (root != null) {
                    filesPath = root.toString();
                }
            }

            if (TextUtils.isEmpty(filesPath)) {
                filesPath = context.getFilesDir().toString();
            }
        }

        return filesPath;
    }

    /**
     * Get the event name from a context.
     *
     * @return <b>Never</b> <code>null</code>
     * @deprecated use ProductCore.getComponent(AppInfoProvider.class)
     */
    @Deprecated
    public static String getEventName(final Context context) {
        ProductCore core = ProductCore.getInstance();

        // Without a core instance, the name comes from the APP_NAME string resource.
        if (core != null) {
            return core.getComponent(AppInfoProvider.class).getAppInfo()
                    .getName();
        }

        return context.getString(StringRes.APP_NAME);
    }

    /**
     * Get the event id.
     *
     * @return an event name suitable for file naming and such. If the event
     * name is not found an empty string is returned.
     * @deprecated use ProductCore.getComponent(AppInfoProvider.class)
     */
    @Deprecated
    public static String getEventNameOrEmpty() {
        ProductCore core = ProductCore.getInstance();

        String name = null;
        if (core != null) {
            // Reads the id from the app info, not its display name.
            name = core.getComponent(AppInfoProvider.class).getAppInfo()
                    .getId();
        }

        if (TextUtils.isEmpty(name)) {
            return "";
        } else {
            return name;
        }
    }

    /**
     * Delete preferences and other caches if the locale has changed.
     */
    public static void updateLocale() {
        String currentLanguageCode = Locale.getDefault().getLanguage();
        // Defaulting to the current code makes a first run read as unchanged, so nothing is
        // cleared.
        String savedLanguageCode = GlobalPreferences.getInstance().getString(
                "com.selbero.azimov.model.Model.PREF_LOCALE", currentLanguageCode);

        // On a change, removing the copied flag makes copyCacheAssets copy again. The string cache
        // and the file of the most recently opened PreferencesStore are both wiped.
        if (!currentLanguageCode.equals(savedLanguageCode)) {
            // Reset preferences
            GlobalPreferences.getInstance().remove(
                    "com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED");

            CachePrefs.getInstance().clear();

            PreferencesStore.clearPreferences();
        }

        // Written on every call, so the next comparison is against the language seen now.
        GlobalPreferences.getInstance().putString("com.selbero.azimov.model.Model.PREF_LOCALE",
                currentLanguageCode);
    }

    /**
     * Verifies if the external storage is available or not.
     */
    private static boolean isExternalStorageUsable() {

        boolean mExternalStorageAvailable;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else {
            // Something else is wrong. It may be one of many other
            // states, but all we need to know is we can neither read nor write
            mExternalStorageAvailable = false;
        }

        // Forces internal storage on two specific device product names, whatever the mount state.
        if (Build.PRODUCT.equals("volantis")
                || Build.PRODUCT.startsWith("htc_him")) {
            mExternalStorageAvailable = false;
        }

        // Also turned off on any device that lists arm64-v8a among its 64-bit ABIs.
        if (ArrayUtils.contains(Build.SUPPORTED_64_BIT_ABIS, "arm64-v8a")) {
            mExternalStorageAvailable = false;
        }

        return mExternalStorageAvailable;
    }

    /**
     * Traced by case: with the key absent, stored is -1, the current code is saved, and the result
     * is false. A key holding -1 gives true; stored 41 with current 42 gives true; stored equal to
     * current gives false. Only a fresh install saves here, so callers must call saveVersionCode
     * after handling a change, or it will be reported again.
     */
    public static boolean hasVersionChanged() {
        int storedVersionCode = GlobalPreferences.getInstance().getInt(
                "lastversioncode", -1);

        boolean newInstall = !GlobalPreferences
                .getInstance()
                .contains(
                        "lastversioncode");

        if (newInstall) {
            saveVersionCode();
        }

        if (storedVersionCode == -1 && !newInstall) {
            return true;
        }

        return !(storedVersionCode == -1 || storedVersionCode == AppUtil
                .getVersionCode());
    }

    private static void initialize(final boolean clearAll, final Context context) {

        // Clear caches
        CachePrefs.getInstance().clear();
        ClassNameHelper.reload();

        new AccessRestrictionUpdater().update(clearAll);

        if (clearAll) {
            // Create session status data table
            new SessionStatusUpdater().ensureSessionTable();
        }

        // Runs after the clearing and table work above, so DataReadyEvent is posted only once that
        // work has finished.
        runInit(context, clearAll);

    }

    private static void clearOnStart(Context context) {
        clearDataAndCaches(context);
    }

    private static void onDataReady(final boolean clearAll, Context context) {
        EntityCache.reset();

        ImageRatingCache.clear();
        DateUtil.resetCaches();
        ResourceHelper.resourceIdCache.clear();

        // The page cache and the theme fetch are reset only on a full reset.
        if (clearAll) {
            Page.clearCache();
            ThemeResources.fetchThemeAsync(null);
        }

        EventBus.post(new DataReadyEvent());

        // Deferred to the background after DataReadyEvent is posted, so listener callbacks and
        // DataClearedEvent come after the ready notification.
        BackgroundExecutor.getInstance().execute(() -> clearOnStart(context));
    }

    /**
     * Let model listeners know the model was reset.
     */
    private static void notifyModelReset() {

        // A synchronizedSet must be locked while iterating it, and holding the lock also blocks
        // add and remove while the callbacks run.
        synchronized (listeners) {
            for (ModelListener listener : listeners) {
                if (listener != null) {
                    listener.onModelReset();
                }
            }
        }
    }

    /**
     * Returns at once; the work runs on the background executor and finishes on the UI thread.
     */
    public static void init(final Context context, final boolean clearAll) {
        BackgroundExecutor.getInstance().execute(() -> initialize(clearAll, context));
    }

    @SuppressLint("MissingPermission")
    private static void clearDataAndCaches(final Context context) {

        ThemeResources.clearCaches();

        // Theme and screen caches are cleared before they are reloaded, and listeners hear of the
        // reset only after every reload below has run.
        ThemeResources.loadThemeFromDatabase();

        ScreenCache.reset();

        ScreenCache.getInstance().loadCache();

        MapRegion.prepareOverlays(context);

        notifyModelReset();

        EventBus.post(new DataClearedEvent());
    }

    private static void runInit(final Context context, boolean clearAll) {
        AppUtil.runOnUiThread(() -> onDataReady(clearAll, context));
    }

    public static void addListener(ModelListener listener) {
        // Null listeners are ignored, and adding the same listener twice keeps a single entry.
        if (listener != null) {

            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(ModelListener listener) {
        if (listener != null) {

            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Stores AppUtil's version code under the key that hasVersionChanged reads.
     */
    public static void saveVersionCode() {
        GlobalPreferences.getInstance().putInt("lastversioncode",
                AppUtil.getVersionCode());
    }
}
