/*
 * Manages one custom map package on an Android device. It extracts a zipped pack into a numbered
 * cache folder, reads the pack's map.json, and copies the extracted tree into a per-customer,
 * per-project, live-or-testing folder under the maps root, from which the resource and map configs
 * are then loaded. Installation state lives in the SharedPreferences file named "installed", where
 * three keys hold the installed-map list, the latest map and the cached assets map, each stored as
 * Gson JSON of this class. Update checks and installs hand the work to MapDownloader, either on
 * the calling thread or on a worker thread whose results are posted back through a Handler to the
 * caller's looper. Instances also travel between components as Parcelables.
 */
package com.prisaza.dm.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.prisaza.dm.android.mapsdk.HDMVec3;
import com.prisaza.dm.android.mapsdk.MapConfig;
import com.prisaza.dm.android.mapsdk.MapResourcesConfig;

import java.util.TimeZone;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 *     Represents remote TelroLin custom maps. Contains both local map information and the reference to the remote TelroLin
 *     that is currently loaded.
 * </p>
 *
 * @see MapDownloader
 */
public class TelroLin implements Parcelable {
    private static final String TAG = "sdk::TelroLin";

    /**
     * The map server's address, which MapDownloader asks when it is given none; the app sets it
     * from its setting CONFIG_map_base_url when its map module registers (DefaultLanbeMexModule).
     */
    public static String BASE_URL            = "http://update.mapserver.example/map/v2/";
    /**
     * Name of the pack bundled in the assets and the default for fileName, and therefore the last
     * segment of remotePath when map.json names no file.
     */
    public static final String DEFAULT_MAP_FILENAME = "TelroLin.zip";
    public static final String DEFAULT_MAP_FOLDER = "TelroLin";
    public static final String DEFAULT_MAP_CONFIG_FILENAME = "map.json";
    public static final String MAPS_CONFIG_FILENAME = "map.json";
    /**
     * Folder segment for maps whose isLive is false; MAPS_CONFIG_LIVE is the segment for live
     * maps, and the two choose between install and remote folders.
     */
    public static final String MAPS_CONFIG_TEST = "testing";
    public static final String MAPS_CONFIG_LIVE = "live";
    public static final String CUSTOMER_HDMI_NAME = "hdmi";

    /**
     * Folder under the files path below which every install path is nested; installMap refuses any
     * target that resolves outside it.
     */
    public static final String MAPS_ROOT_FOLDER = "lanbeMex";
    /**
     * Serves both as the SharedPreferences file name and as the key under which the installed-map
     * list is stored.
     */
    public static final String MAPS_INSTALLED = "installed";
    /**
     * Counter for extraction folders: each extraction takes the next value as a subfolder of the
     * cache path, so the first one in a process goes to "<cache>/1".
     */
    public static AtomicInteger uniqueDir = new AtomicInteger(0);
    /**
     * Shared by all instances, so only one installMap copy runs at a time in this process
     * whichever map object starts it.
     */
    private final static ReentrantLock lock = new ReentrantLock();


    /**
     * Set by initWithPackageInfo to the extraction folder; installMap copies from it and
     * getMapConfig resolves its config file against it.
     */
    public String sourcePath = "";  //path where map files come from, either default location or downloaded assets

    //Current Selected Map Project Parameters, read from map.json inside the TelroLin files
    public String customerName = "";
    public String projectName = "";

    /**
     * Taken from map.json's target_sdk_version; init clears it to an empty string.
     */
    public String targetSDKVersion = "";

    //Current Selected Map Remotely Available TelroLin's
    private String remotePath = "";
    public String availableRemoteMaps = ""; // customer name + "/" + 'testing' or 'live' + "/" + MAPS_CONFIG_FILENAME

    //TelroLin Information
    public long creationDate = 0; //Time
    /**
     * Bounds used by isInsideMap; they stay 0 unless map.json gives all four of minx, miny, maxx
     * and maxy.
     */
    private double minx = 0.0, miny = 0.0, maxx = 0.0, maxy = 0.0;
    /**
     * Chooses the "live" or "testing" folder segment in install and remote paths; it is set from
     * map.json's instance being exactly "live".
     */
    public boolean isLive;
    /**
     * The SerializedName keys apply whenever Gson reads or writes this class, such as the map JSON
     * kept in SharedPreferences.
     */
    @SerializedName("map_comment")
    public String mapComment;


    @SerializedName("map_file")
    public String fileName = DEFAULT_MAP_FILENAME;    // Current TelroLin TelroLin.zip file name
    @SerializedName("map_size")
    public long size;       //Current Selected Map Size in bytes
    /**
     * Raw timestamp string from the pack; creationDate is derived from it, and compareSame also
     * compares it directly.
     */
    @SerializedName("map_updated")
    public String updated;    //Current Selected Map Updated Time stamp


    //Current Selected Map Local Disk Status
    public MapResourcesConfig mapResourcesConfig = null;
    /**
     * Lazily loaded caches, filled by getMapResourceConfig and getMapConfig; writeToParcel does
     * not write them.
     */
    public MapConfig mapConfig = null;
    /**
     * SharedPreferences keys: MAP_VERSION holds the latest map and MAP_ASSETS_VERSION the map
     * extracted from the bundled assets.
     */
    public static final String MAP_VERSION = "mapVersion";
    public static final String MAP_ASSETS_VERSION = "mapAssetsVersion";


    /**
     * Builds a map with field defaults only; getDefaultMap and CurrentTelroLin.getTelroLin fill in
     * the values afterwards.
     */
    public TelroLin(Context context) {
    }

    /**
     * Extract a map pack and initialize it.
     *
     * @param mapPackagePath Path to the map pack file.
     */
    public TelroLin(Context context, String mapPackagePath) {
        super();

        // Returning early on a missing file or a failed unzip leaves every field at its default,
        // so the caller gets an empty map rather than an exception.
        File file = new File(mapPackagePath);
        if (!file.exists()) {
            logError("Error loading map: File doesn't exist " + mapPackagePath);
            return;
        }

        // A fresh numbered folder per extraction keeps packs extracted in the same process from
        // overwriting each other.
        String dstUncompress = getMapCachePath(context) + File.separator + String.valueOf(uniqueDir.incrementAndGet());

        Decompress decompress = new Decompress(context, file.getAbsolutePath(), dstUncompress);
        boolean success = decompress.unzip();
        if (!success) {
            logError("Error loading map: Can't unzip mapPackage " + mapPackagePath + " into " + dstUncompress);
            return;
        } else {
            logDebug("Unzipped file " + mapPackagePath);
        }
        // Must run before installMap, because the install path is built from the customer, project
        // and live flag read here, and the copy source is the sourcePath set here.
        initWithPackageInfo(dstUncompress);
        // copy the extracted map files into the maps folder
        installMap(context);
        // Both configs are read from files placed by installMap, so they have to come after it.
        mapResourcesConfig = getMapResourceConfig(context);
        mapConfig = getMapConfig(context);
    }


    /***************************************************
    Map download API
     ***************************************************/

    public boolean installMap(Context context) {
        // Skips all work when the map is listed in preferences and also has map_resources.json at
        // its install path; if either is missing, the map is installed again.
        if (!isInstalled(context) || !isExist(context)) {
            if (sourcePath == null) {
                logError("Map failed to install: SourcePath is null ");
                return false;
            }

            try {
                // Waits up to two seconds for another thread's install; on timeout the method
                // reports failure instead of blocking further.
                if (lock.tryLock(2, TimeUnit.SECONDS)) {
                    // Checked again under the lock, because another thread may have finished the
                    // same install while this one waited.
                    if (isInstalled(context) && isExist(context)) {
                        Log.d(TAG, "Map is already installed");
                        return true;
                    }
                    // A missing or unlistable source folder aborts the install before the target
                    // folder is created.
                    File src = new File(sourcePath);
                    if (!src.exists() || (src.listFiles() == null)){
                        logError("Map failed to install: Failed to list files in " +  sourcePath);
                        return false;
                    }
                    String copyPath = getInstalledPath(context);
                    File dst = new File(copyPath);
                    // customerName and projectName come from map.json, so the resolved install
                    // path is checked against the canonical maps root before anything is written.
                    if (!isInsideFolder(new File(getMapsRootFolder(context)), dst)) {
                        logError("Map failed to install: install path is outside the maps folder " + copyPath);
                        return false;
                    }
                    // The copy runs only when the target folder exists or can be made; a copy
                    // error returns false before the installed list is touched.
                    if (dst.exists() || dst.mkdirs()) {
                        Log.d(TAG, "installMap: files from " + src + " to " + dst );
                        try {
                            copyDirectoryToDirectory(src, dst);
                        } catch (RuntimeException e) {
                            logError("Map failed to install: " + e.getMessage());
                            return false;
                        }
                    }
                    // The stored list is rewritten with this map appended, and that entry is what
                    // later makes isInstalled return true.
                    List<TelroLin> maps = getInstalledMaps(context);
                    maps.add(this);
                    saveInstalledMaps(context, maps);
                } else {
                    Log.d(TAG, "installing failed");
                    return false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            } finally {
                // The lock is held only if tryLock succeeded, so unlocking is guarded for the
                // timeout and interrupt paths.
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
            return true;
        }
        logDebug("Map was already installed: " + getInstalledPath(context));

        return true;
    }

    /**
     * Receives whether the checked map differs from the latest one, together with the map the
     * check returned.
     */
    public interface MapUpdateDelegate {
        void onResult(boolean confirmation, TelroLin update);
    }

    /**
     * Compares the latest stored map with what MapDownloader.checkForUpdate returns, running the
     * check on a new thread. When no latest map is stored, the delegate is instead called at once,
     * on the calling thread, with false and null.
     */
    public static void checkForMapUpdate(final Context context, final MapUpdateDelegate delegate) {
        final TelroLin telroLin = getLatestTelroLin(context);
        if (telroLin != null) {
            // Capturing the looper here, on the calling thread, makes the callback run back on
            // that thread, or on the main thread when the caller has no looper.
            Looper looper = Looper.myLooper();
            if (looper == null) {
                looper = Looper.getMainLooper();
            }
            final Handler handler = new Handler(looper);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    MapDownloader mapDownloader = new MapDownloader(context, telroLin.customerName, telroLin.isLive);
                    final TelroLin newMap = mapDownloader.checkForUpdate(telroLin);
                    // Uses equals, so a different creation time, project, customer or live flag
                    // counts as an update, while a changed comment or size alone does not.
                    final boolean newUpdateAvailable = !telroLin.equals(newMap);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "checkForMapUpdate: " + newUpdateAvailable + " TelroLin is " + newMap);
                            if (delegate != null) {
                                delegate.onResult(newUpdateAvailable, newMap);
                            }
                        }
                    });
                }
            });
            thread.start();
        } else {
            Log.e(TAG, "can't call checkForMapUpdate: TelroLin is null");
            if (delegate != null) {
                delegate.onResult(false, null);
            }
        }
    }

    /**
     * Same check as checkForMapUpdate, but run entirely on the calling thread, which blocks until
     * the check returns; a null delegate makes it return before any check.
     */
    public static void checkForMapUpdateSync(Context context, MapUpdateDelegate delegate) {
        if (delegate == null) return;
        TelroLin telroLin = getLatestTelroLin(context);
        if (telroLin != null) {
            MapDownloader mapDownloader = new MapDownloader(context, telroLin.customerName, telroLin.isLive);
            TelroLin newMap = mapDownloader.checkForUpdate(telroLin);

            delegate.onResult(!telroLin.equals(newMap), newMap);
        } else {
            Log.e(TAG, "can't call checkForMapUpdate: TelroLin is null");
            delegate.onResult(false, null);
        }
    }


    /**
     * Install callbacks: onStart before the download begins, then onFinish on success or onFailed
     * with a message.
     */
    public interface MapInstallDelegate {
        void onFailed(String errorMessage);

        void onStart(TelroLin update);

        void onFinish(TelroLin update);
    }

    /**
     * Runs the update check on the calling thread and hands only the download and install to the
     * three-argument overload's worker thread.
     */
    public static void installMapUpdate(Context context, MapInstallDelegate delegate) {
        TelroLin oldMap = TelroLin.getLatestTelroLin(context);
        if (oldMap == null) {
            Log.e(TAG, "can't call installMapUpdate: TelroLin is null");
            if (delegate != null) {
                delegate.onFailed("Can't Download or Install map is null");
            }
            return;
        }
        MapDownloader mapDownloader = new MapDownloader(context, oldMap.customerName, oldMap.isLive);
        TelroLin newMap = mapDownloader.checkForUpdate(oldMap);
        installMapUpdate(context, newMap, delegate);
    }

    /**
     * Runs MapDownloader.downloadAndInstallMap on a new thread and posts onStart, then onFinish or
     * onFailed, to the caller's looper, or to the main looper when the caller has none.
     */
    public static void installMapUpdate(final Context context, final TelroLin telroLin, final MapInstallDelegate delegate) {
        if (telroLin != null) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                looper = Looper.getMainLooper();
            }
            final Handler handler = new Handler(looper);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (delegate != null) {
                                delegate.onStart(telroLin);
                            }
                        }
                    });
                    // download the new map
                    try {
                        boolean downloadOk = MapDownloader.downloadAndInstallMap(context, telroLin);
                        // A false result and an IOException both end in onFailed, each with its
                        // own message.
                        handler.post(downloadOk ? new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) {
                                    delegate.onFinish(telroLin);
                                }
                            }
                        } : new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) {
                                    delegate.onFailed("Can't Download or Install map " + telroLin);
                                }
                            }
                        });
                    } catch (final IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) {
                                    delegate.onFailed("Error while downloading and installing map: " + e.getMessage());
                                }
                            }
                        });
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Unlike installMapUpdate, this falls back to the bundled assets map when no latest map is
     * stored, and installs it first so the check has a base. The delegate must not be null,
     * because it is called directly.
     */
    public static void installMapUpdateSync(Context context, MapInstallDelegate delegate) {
        TelroLin telroLin = getLatestTelroLin(context);
        if (telroLin == null) {
            telroLin = getAssetsTelroLin(context);
            if (telroLin != null) {
                telroLin.installMap(context);
            }
        }
        if (telroLin == null) {
            delegate.onFailed("Can't Download or Install map is null");
            return;
        }
        // The downloader is built from the base map's customer and live flag, so the check stays
        // within the same customer and instance.
        MapDownloader mapDownloader = new MapDownloader(context, telroLin.customerName, telroLin.isLive);
        TelroLin newTelroLin = mapDownloader.checkForUpdate(telroLin);
        installMapUpdateSync(context, newTelroLin, delegate);
    }

    /**
     * Calls onStart and then onFinish or onFailed, all on the calling thread; a null map skips
     * onStart and reports the default message.
     */
    public static void installMapUpdateSync(Context context, TelroLin newTelroLin, MapInstallDelegate delegate) {
        String installErrorMessage = "Can't Download or Install map is null";
        if (newTelroLin != null) {

            delegate.onStart(newTelroLin);
            try {
                boolean installOk = MapDownloader.downloadAndInstallMap(context, newTelroLin);
                if (installOk) {
                    delegate.onFinish(newTelroLin);
                    return;
                } else {
                    installErrorMessage = "Can't Download or Install map " + newTelroLin;
                }
            } catch (IOException e) {
                installErrorMessage = "Error while downloading and installing map: " + e.getMessage();
            }
        }
        delegate.onFailed(installErrorMessage);
    }
    /**************************************************
     * Static API for local TelroLin file handling
     ****************************************************/

    /**
     * Copy all of the folder including subfolders and files inside to a <b>dst</b> folder
     *
     * @param src
     * @param dst
     */
    private static void copyDirectoryToDirectory(File src, File dst) {
        // Recurses depth-first, creating each destination folder before its children; copyFile's
        // RuntimeException stops the whole copy and reaches installMap.
        Log.i(TAG, "copyDirectoryToDirectory: " + src);
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdir();
            }
            // The names from list() build both the source and destination child paths, while
            // listFiles() supplies only the count.
            String files[] = src.list();
            int filesLength = src.listFiles().length;
            for (int i = 0; i < filesLength; i++) {
                File srcFile = new File(src, files[i]);
                File dstFile = new File(dst, files[i]);
                copyDirectoryToDirectory(srcFile, dstFile);
            }
        } else {
            copyFile(src, dst);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The added trailing
     * separator stops a sibling with a shared prefix from passing: for base "/a/maps" and file
     * "/a/maps2/x", the prefix tested is "/a/maps/", so the result is false. An I/O error counts
     * as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Close that accepts null and only logs a failure, used for readers in finally blocks.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the file in 4 KB chunks; null arguments do nothing, and any failure is rethrown as a
     * RuntimeException after both streams are closed in finally.
     */
    private static void copyFile(File source, File dest) {
        if (source == null || dest == null) {
            return;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(dest);

            byte[] buffer = new byte[4 * 1024];
            int byteRead = 0;
            while ((byteRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteRead);
            }
        } catch (Exception e) {
            Log.e("TelroLin", e.getMessage());
            throw new RuntimeException("Can't copy " + source + " to " + dest, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    // Flushes before closing so the last buffered chunk reaches the destination
                    // file.
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Get last saved Assets map information. Extracts TelroLin.zip from the assets folder if nothing was saved yet.
     *
     * @param context
     */
    public static TelroLin getAssetsTelroLin(Context context) {
        if (context == null) {
            return null;
        }

        // Once a map is stored under this key, later calls read it back from JSON, and the zip is
        // not extracted again until the key is cleared.
        SharedPreferences sharedPreferences = context.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
        String jsonTelroLin = sharedPreferences.getString(MAP_ASSETS_VERSION, "");
        if(!TextUtils.isEmpty(jsonTelroLin)) {
            // Gson fills the fields straight from the stored JSON, so sourcePath and the remote
            // paths are the saved ones, not recomputed.
            return new Gson().fromJson(jsonTelroLin, TelroLin.class);
        } else{
            TelroLin defaultMap = getDefaultMap(context);
            if (defaultMap != null) {
                jsonTelroLin = new Gson().toJson(defaultMap);
                sharedPreferences.edit().putString(MAP_ASSETS_VERSION, jsonTelroLin).apply();
            }
            return defaultMap;
        }
    }

    /**
     * <p>
     *     Extract the TelroLin.zip bundled in the assets and initialize a map from its package info.
     * </p>
     *
     * @return the map from the assets, or null if it can't be found or extracted
     * @param context
     */
    public static TelroLin getDefaultMap(Context context) {
        long start = System.currentTimeMillis();
        TelroLin map = new TelroLin(context);
        String mapFile = null;
        try {
            InputStream inputStream = context.getAssets().open(DEFAULT_MAP_FILENAME);
            mapFile = "assets" + "://" + DEFAULT_MAP_FILENAME;
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(mapFile)) {
            logError("Can't find data " + DEFAULT_MAP_FILENAME);
            return null;
        }

        // The map is extracted into a fresh numbered cache folder but not installed here;
        // installMapUpdateSync installs it afterwards.
        String dst = getMapCachePath(context) + File.separator + String.valueOf(uniqueDir.incrementAndGet());
        boolean success = new Decompress(context, mapFile, dst).unzip();
        if (!success)
            return null;
        // A pack whose map.json cannot be read yields null rather than a half-filled map.
        if (!map.initWithPackageInfo(dst))
            return null;

        logError("TelroLin.getDefaultMap took: " + (System.currentTimeMillis() - start) + " milliseconds");
        return map;
    }

    /**
     * Returns an empty list that can still be added to when the context is null or nothing is
     * stored, because Gson gives null for the empty default string.
     */
    public static List<TelroLin> getInstalledMaps(Context context) {
        ArrayList<TelroLin> maps = new ArrayList<>();
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
            String installedMapsInJson = sharedPreferences.getString(MAPS_INSTALLED, "");
            TelroLin[] cachedMaps = new Gson().fromJson(installedMapsInJson, TelroLin[].class);
            if (cachedMaps != null) {
                maps.addAll(Arrays.asList(cachedMaps));
            }
        }
        return maps;
    }

    /**
     * Reads the map stored by setLatestTelroLin; null when nothing is stored or the context is
     * null.
     */
    public static TelroLin getLatestTelroLin(Context context) {
        if (context == null) {
            return null;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
        String jsonTelroLin = sharedPreferences.getString(MAP_VERSION, "");
        if (TextUtils.isEmpty(jsonTelroLin)) {
            return null;
        }
        return new Gson().fromJson(jsonTelroLin, TelroLin.class);
    }

    /**
     * Removes only the latest-map key, leaving the installed list and the assets map in place.
     */
    public static void resetLatestTelroLin(Context context) {
        if (context == null) {
            return ;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(MAP_VERSION).apply();
    }

    /**
     * Cache path for extracted map packages, or an empty string if no cache directory is usable.
     *
     * @param context
     */
    public static String getMapCachePath(Context context) {
        // Tries the external cache first, then the internal one, and each must be readable and
        // writable. Inside the chosen folder an "hdm" subfolder is used if it exists or can be
        // made; otherwise the cache folder itself is used.
        File extCacheDir = context.getExternalCacheDir(); //app-specific cached path on external memory

        if (extCacheDir != null && extCacheDir.canRead() && extCacheDir.canWrite()) {
            File telroLinExtCacheDir = new File(extCacheDir, "hdm");
            if ((telroLinExtCacheDir.exists()) || (telroLinExtCacheDir.mkdir())) {
                return telroLinExtCacheDir.getAbsolutePath();
            }
            return extCacheDir.getAbsolutePath();
        }
        File cacheDir = context.getCacheDir(); //app-specific cached path on internal memory
        if (cacheDir != null && cacheDir.canRead() && cacheDir.canWrite()) {
            File telroLinCacheDir = new File(cacheDir, "hdm");
            if ((telroLinCacheDir.exists()) || (telroLinCacheDir.mkdir())) {
                return telroLinCacheDir.getAbsolutePath();
            }
            return cacheDir.getAbsolutePath();
        }

        return "";
    }

    /**
     * Path where all the map files like config files and map package downloaded can be stored
     */
    public static String getMapFilesPath(Context context) {
        String legacyFilesPath = "";

        // Prefers the external files folder, then internal files, each needing read and write
        // access; when neither works it falls back to getMapCachePath.
        File extentFilesDir = context.getExternalFilesDir(null);
        if (extentFilesDir != null && extentFilesDir.canRead() && extentFilesDir.canWrite()) {
          return extentFilesDir.getAbsolutePath();
        }
        File filesDir = context.getFilesDir();  //path of app internal files directory
        if (filesDir != null && filesDir.canRead() && filesDir.canWrite()) {
           return filesDir.getAbsolutePath();
        }
        if (TextUtils.isEmpty(legacyFilesPath)){
            return getMapCachePath(context);
        }

        return legacyFilesPath;
    }

    /**
     * Root below which getInstalledPath nests the customer, project and live-or-testing folders.
     */
    public static String getMapsRootFolder(Context context) {
        return getMapFilesPath(context) + File.separator + MAPS_ROOT_FOLDER;
    }

    /**
     * Reads a map.json-style file with the platform's default charset and builds a map from it
     * through CurrentTelroLin. A missing file or bad JSON is logged and gives null, as does an
     * empty path.
     */
    public static TelroLin getUsedMap(Context context, String mapsConfigPathFile) {
        if (TextUtils.isEmpty(mapsConfigPathFile)) {
            return null;
        }
        JsonReader reader = null;
        CurrentTelroLin currentTelroLin = null;
        try {
            reader = new JsonReader(new InputStreamReader(new FileInputStream(mapsConfigPathFile)));
            currentTelroLin = new Gson().fromJson(reader, CurrentTelroLin.class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JsonIOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return currentTelroLin != null ? currentTelroLin.getTelroLin(context) : null;
    }

    /**
     * The edit is applied asynchronously, so true is returned without waiting for the write to
     * reach disk.
     */
    public static boolean setLatestTelroLin(Context context, TelroLin telroLin) {
        Log.d(TAG, "setLatestTelroLin() called with: map = [" + telroLin + "]");
        SharedPreferences sharedPreferences = context.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
        String jsonTelroLin = new Gson().toJson(telroLin);
        sharedPreferences.edit().putString(MAP_VERSION, jsonTelroLin).apply();
        return true;
    }

    /**
     * Replaces the whole stored list with the given one, so callers must pass every entry they
     * want to keep.
     */
    private static void saveInstalledMaps(Context context, List<TelroLin> maps) {
        String jsonMaps = new Gson().toJson(maps);
        SharedPreferences sharedPreferences = context.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(MAPS_INSTALLED, jsonMaps).apply();
    }

    /**
     * Parses the "yyyy-MM-dd'T'HH:mm:ss" form as UTC into epoch milliseconds. An empty string
     * gives 0, and so does a parse failure, because the Date(0) default is kept.
     */
    private static long parseTime(String strTime) {
        if (TextUtils.isEmpty(strTime)) {
            return 0;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(0);
        try {
            date = sdf.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    /**************************************************
     * Class Utilities API for general Deep Map info
     ****************************************************/

    private boolean isInstalled(Context context) {
        // Matches by equals, so a stored entry with the same project, customer, creation time and
        // live flag counts even when its other fields differ.
        List<TelroLin> maps = getInstalledMaps(context);
        for (TelroLin installedMap : maps) {
            if (this.equals(installedMap)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logging helpers that write under TAG at the debug, warning, error and info levels.
     */
    private static void logDebug(String message) {
        Log.d(TAG, message);
    }

    private static void logWarning(String message) {
        Log.w(TAG, message);
    }

    private static void logError(String message) {
        Log.e(TAG, message);
    }

    private static void logInfo(String message) {
        Log.i(TAG, message);
    }


    public String getRemotePath() {
        return remotePath;
    }

    /**
     * updated must be set before this call, since creationDate is parsed from it;
     * CurrentTelroLin.getTelroLin does this. For customer "c1", a live map and fileName
     * "TelroLin.zip", remotePath becomes "c1/live/TelroLin.zip" and availableRemoteMaps
     * "c1/live/map.json".
     */
    public void init(Context ctx, String _customerName, String _projectName, boolean _isLive, String _mapComment, long size) {
        this.projectName = _projectName;
        this.targetSDKVersion = "";
        this.customerName = _customerName;
        this.isLive = _isLive;
        this.mapComment = _mapComment;
        this.size = size;
        this.creationDate = parseTime(updated);
        this.remotePath = customerName + "/" + (isLive ? MAPS_CONFIG_LIVE : MAPS_CONFIG_TEST) + "/" + fileName;
        this.availableRemoteMaps = customerName + "/" + (!isLive ? MAPS_CONFIG_TEST : MAPS_CONFIG_LIVE) + "/" + MAPS_CONFIG_FILENAME;
    }

    /**
     * Reads map.json from the extracted folder as UTF-8 and copies its values here, deriving
     * creationDate and both remote paths. It returns false when the file is missing, and also when
     * it parses to null after the fields are reset through init.
     */
    public boolean initWithPackageInfo(String packagePathName) {
        // Set before reading, so sourcePath points at the package even when parsing fails.
        this.sourcePath = packagePathName;
        try {
            File mapConfigFile = new File(packagePathName, MAPS_CONFIG_FILENAME);
            JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(mapConfigFile), "UTF-8"));
            CurrentTelroLin currentTelroLin;
            try {
                currentTelroLin = new Gson().fromJson(reader, CurrentTelroLin.class);
            } finally {
                closeQuietly(reader);
            }
            if (currentTelroLin == null) {
                Log.e(TAG, "initWithPackageInfo: currentTelroLin is null, reading from Json failed. Default initializing TelroLin. ");
                init(null, "", "", false, "", 0);
                return false;
            }
            this.projectName = currentTelroLin.project_name;
            this.targetSDKVersion = currentTelroLin.target_sdk_version;
            this.customerName = currentTelroLin.customer_name;
            // Any instance value other than "live", including null, makes this a testing map.
            this.isLive = MAPS_CONFIG_LIVE.equals(currentTelroLin.instance);
            this.mapComment = currentTelroLin.current_map_comment;
            this.size = currentTelroLin.current_map_size;
            this.updated = currentTelroLin.current_map_updated;
            this.creationDate = parseTime(updated);
            this.fileName = currentTelroLin.current_map_file;
            // Bounds are taken only when all four keys are present; otherwise they are reset to 0,
            // leaving a zero-size box.
            if (currentTelroLin.bounds != null && currentTelroLin.bounds.containsKey("minx") && currentTelroLin.bounds.containsKey("miny") && currentTelroLin.bounds.containsKey("maxx") && currentTelroLin.bounds.containsKey("maxy")) {
                this.minx = currentTelroLin.bounds.get("minx");
                this.miny = currentTelroLin.bounds.get("miny");
                this.maxx = currentTelroLin.bounds.get("maxx");
                this.maxy = currentTelroLin.bounds.get("maxy");
            } else {
                this.minx = 0;
                this.miny = 0;
                this.maxx = 0;
                this.maxy = 0;
            }

            // Same layout as in init but joined with File.separator, e.g.
            // "c1/testing/TelroLin.zip" for a testing map of customer "c1".
            this.remotePath = customerName + File.separator + (isLive ? MAPS_CONFIG_LIVE : MAPS_CONFIG_TEST) + File.separator + fileName;
            this.availableRemoteMaps = customerName + File.separator + (!isLive ? MAPS_CONFIG_TEST : MAPS_CONFIG_LIVE) + File.separator + MAPS_CONFIG_FILENAME;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Checks for map_resources.json at the install path, not for map.json.
     */
    public boolean isExist(Context context) {
        return existsMapConfig(context);
    }

     /**
      * Valid means non-empty project, customer and file names plus a non-zero creationDate, which
      * rules out maps whose updated time was missing or unparsable.
      */
     public boolean isValid(Context context) {
        return  !TextUtils.isEmpty(projectName) &&  !TextUtils.isEmpty(customerName) && creationDate != 0 && !TextUtils.isEmpty(fileName);
    }

    /**
     * For customer "c1", project "p1" and a testing map this is "<files>/lanbeMex/c1/p1/testing";
     * installMap copies the package there.
     */
    public String getInstalledPath(Context context) {
        return getMapsRootFolder(context) + File.separator + customerName + File.separator + projectName + File.separator + (isLive ? MAPS_CONFIG_LIVE : MAPS_CONFIG_TEST);
    }

    public boolean existsMapConfig(Context context) {
        String installPath = getInstalledPath(context);
        if (!TextUtils.isEmpty(installPath)) {
            File mapConfigFile = new File(installPath, "map_resources.json");
            return mapConfigFile.exists();
        }
        return false;
    }

    /**
     * Inclusive on all four edges; with the default zero bounds, only points whose x and y are
     * both 0 count as inside.
     */
    public boolean isInsideMap(HDMVec3 p) {
        return (p.getX() >= minx) && (p.getX() <= maxx) && (p.getY() >= miny) && (p.getY() <= maxy);
    }

    /**
     * Stricter than equals, because it also requires the same updated string.
     */
    public boolean compareSame(TelroLin that) { //this function will compare if two maps are exactly the same.
        if( that != null && getClass() == that.getClass() ) {
            if( this.projectName.equals( that.projectName ) && this.customerName.equals( that.customerName ) &&
                    this.isLive == that.isLive && this.creationDate == that.creationDate && this.updated.equals( that.updated ) ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj != null && getClass() == obj.getClass()) {
            TelroLin that = (TelroLin) obj;
            if (this.projectName.equals(that.projectName) &&
                    this.customerName.equals(that.customerName) &&
                    this.creationDate == that.creationDate &&
                    this.isLive == that.isLive) {
                equals = true;
            }
        }
        return equals;
    }

    /**
     * Log text; the "test:" label is followed by "live" or "testing".
     */
    @Override
    public String toString() {
        return fileName + "  comment:" + mapComment + " " + customerName + " pj:" + projectName + " test:" + (isLive ? MAPS_CONFIG_LIVE : MAPS_CONFIG_TEST) + " time:" + updated;
    }


    /**************************************************
     * Access API for Local Map Config File (map_resources.json)
     ****************************************************/

    /**
     * Extract the contents of "map_resources.json" to know where is the map config file
     */
    public MapResourcesConfig getMapResourceConfig(Context context) {
        // Reads map_resources.json from the install path once; any failure yields an empty
        // MapResourcesConfig, so the result is never null.
        if (mapResourcesConfig == null) {
            try {
                String productRoot = getInstalledPath(context);
                File mapResourceFile = new File(productRoot, "map_resources.json");
                mapResourcesConfig = MapResourcesConfig.readJsonStream(new FileInputStream(mapResourceFile));
            } catch (Exception e) {
                mapResourcesConfig = new MapResourcesConfig();
            }
        }
        return mapResourcesConfig;
    }


    /**
     * Read the map configuration file named in the map resources config. That path is relative
     * to the source path of the map.
     *
     * @return the map configuration, or null if it can't be read
     */
    public MapConfig getMapConfig(Context context) {
        // A failed read leaves mapConfig null, so the next call tries again. The file is resolved
        // against sourcePath, the extraction folder, not the install path, and a null name from
        // the resources config shows up as the caught NullPointerException.
        if (mapConfig == null) {
            JsonReader reader = null;
            if (mapResourcesConfig == null) {
                mapResourcesConfig = getMapResourceConfig(context);
            }

            try {
                reader = new JsonReader(new InputStreamReader(new FileInputStream(new File(sourcePath, mapResourcesConfig.getMapConfig()))));
                mapConfig = new Gson().fromJson(reader, MapConfig.class);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (JsonIOException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(reader);
            }
        }
        return mapConfig;
    }



    /**
     * Parcelable needs a unique field that allow write field and reconstruct object.
     * Custom class that allows to parse field and reconstruct object.
     */
    public static final Creator<TelroLin> CREATOR = new Creator<TelroLin>() {
        // Rebuilds through the Parcel constructor, which must read the fields in the same order
        // writeToParcel writes them.
        @Override
        public TelroLin createFromParcel(Parcel in) {
            return new TelroLin(in);
        }

        @Override
        public TelroLin[] newArray(int size) {
            return new TelroLin[size];
        }
    };

    /**
     * Reads in exactly the order of writeToParcel; the two config caches are not carried across
     * and reload lazily on first use.
     */
    public TelroLin(Parcel in) {
        this.customerName = in.readString();
        this.projectName = in.readString();
        this.targetSDKVersion = in.readString();

        this.remotePath = in.readString();
        this.availableRemoteMaps = in.readString();

        this.creationDate = in.readLong();
        this.isLive = (in.readByte() != 0);
        this.mapComment = in.readString();
        this.fileName = in.readString();
        this.updated = in.readString();
        this.minx = in.readDouble();
        this.miny = in.readDouble();
        this.maxx = in.readDouble();
        this.maxy = in.readDouble();
        this.size = in.readLong();
        this.sourcePath = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor; isLive is
     * written as one byte, 1 for live.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.customerName);
        dest.writeString(this.projectName);
        dest.writeString(this.targetSDKVersion);

        dest.writeString(this.remotePath);
        dest.writeString(this.availableRemoteMaps);

        dest.writeLong(this.creationDate);
        dest.writeByte((byte) (this.isLive ? 1 : 0));
        dest.writeString(this.mapComment);
        dest.writeString(this.fileName);
        dest.writeString(this.updated);
        dest.writeDouble(this.minx);
        dest.writeDouble(this.miny);
        dest.writeDouble(this.maxx);
        dest.writeDouble(this.maxy);
        dest.writeLong(this.size);
        dest.writeString(this.sourcePath);
    }

    /**
     * Shape of map.json: the SerializedName keys map the snake_case JSON fields, and bounds holds
     * minx, miny, maxx and maxy.
     */
    public class CurrentTelroLin {
        @SerializedName("bounds")
        public Map<String, Double> bounds;
        @SerializedName("current_map_comment")
        public String current_map_comment;
        @SerializedName("current_map_file")
        public String current_map_file;
        @SerializedName("current_map_size")
        public long current_map_size;
        @SerializedName("current_map_updated")
        public String current_map_updated;
        @SerializedName("customer_name")
        public String customer_name;
        @SerializedName("instance")
        public String instance;
        @SerializedName("project_name")
        public String project_name;
        @SerializedName("target_sdk_version")
        public String target_sdk_version;

        /**
         * Sets updated before calling init so creationDate is parsed from it; an empty
         * current_map_file keeps the default file name "TelroLin.zip".
         */
        public TelroLin getTelroLin(Context context) {
            TelroLin telroLin = new TelroLin(context);
            telroLin.updated = current_map_updated;
            if (!TextUtils.isEmpty(current_map_file)) {
                telroLin.fileName = current_map_file;
            }
            telroLin.init(context, customer_name, project_name, MAPS_CONFIG_LIVE.equals(instance), current_map_comment, current_map_size);
            return telroLin;
        }

    }

    /**
     * Entry of a project listing whose name and last-update string come from the JSON keys name
     * and last_updated; toString joins customer, project, live-or-testing and lastUpdate.
     */
    public class TelroLinProject {
        @SerializedName("name")
        public String projectName;
        public boolean isLive;
        public String customerName;
        public long lastUpdate;
        @SerializedName("last_updated")
        public String last_update;

        @Override
        public String toString() {
            return customerName + " " + projectName + " " + (isLive ? MAPS_CONFIG_LIVE : MAPS_CONFIG_TEST) + " " + lastUpdate;
        }
    }

}
