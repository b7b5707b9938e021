/*
 * Caches downloaded files on disk and drawables in memory. Disk files sit in the folder given by
 * ModelBootstrap, named by the URL's SHA-256 plus ".dat". requestFileWithOptions is the main path:
 * when the file is missing, empty or forced, it queues a FileDownloader on the background executor
 * and records callbacks under the cache file name in pendingCallbacks, so concurrent requests for
 * one file share a download and are notified together when it ends. Drawables live in an LRU sized
 * at a tenth of the heap and keyed by the caller's key plus the current event name, so they are
 * cached only while an event name is set.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ModelBootstrap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import features.AppFeatureCheck;
import app.sync.BackgroundExecutor;
import app.sync.FileDownloader;
import app.ui.details.RangeCallback;

/**
 * Cache for downloaded files (on disk) and drawables (in memory).
 */
@Deprecated
public final class FileCache {

    /** Singleton */
    private static FileCache instance;

    /** Cache folder */
    private final File cacheDir;

    /** Callbacks */
    public interface FileCallback {
        void onFile(String url, File file, String type, boolean fromCache);
    }


    /**
     * Entries are keyed by the caller's key plus "_" and the event name; their cost is measured in
     * kilobytes by sizeOf below.
     */
    private final LruCache<String, Drawable> memoryCache;

    /**
     * Key - cache file name
     * Value - list of weak references
     */
    private final Hashtable<String, List<WeakReference<FileCallback>>> pendingCallbacks = new Hashtable<>();

    /**
     * Private constructor
     * @param cacheDirectory folder for the cached files
     */
    private FileCache(final String cacheDirectory) {
        cacheDir = new File(cacheDirectory);

        // A folder that cannot be created is only logged and construction continues.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            AppLog.debug("com.selbero.azimov.util.FileCache", "Could not create folder");
            AppLog.verbose("com.selbero.azimov.util.FileCache", "\t" + cacheDir);
        }

        // maxMemory is in bytes, so this is the heap limit in kilobytes; a 256 MB heap gives
        // 262144 KB and a cache limit of 26214 KB.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = memClass / 10;

        AppLog.verbose("com.selbero.azimov.util.FileCache", "Memory Cache Size = " + cacheSize + "Kb");

        memoryCache = new LruCache<String, Drawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                // Cost is the drawable's byte count in whole kilobytes to match the KB limit; a
                // drawable under 1024 bytes counts as 0.
                final long bytes = ImageLoader.getByteCount(value);
                return (int) (bytes / 1024L);
            }
        };

    }

    private File fileFor(String url) {
        // The same URL always maps to the same hashed file name directly inside cacheDir.
        return new File(cacheDir + "/" + datFileName(url));
    }

    /**
     * Get instance for this cache
     */
    public static FileCache getInstance() {
        // Created lazily on first use from the app context's cache folder.
        if (instance == null) {
            instance = new FileCache(ModelBootstrap.getCacheFolder(Controller.getAppContext()));
        }

        return instance;
    }

    public interface BitmapCallback {

        void onBitmap(String key, Bitmap bmp, boolean fromCache);
    }

    public interface DrawableFactory {
        Drawable run();
    }

    private static String currentSuffix() {
        String suffix;
        final AppInfoProvider infoProvider = ProductCore.getInstance().getComponent(AppInfoProvider.class);
        // The event name from the app info is the suffix that separates drawable entries per
        // event.
        suffix = infoProvider.getAppInfo().getEventName();

        // A null or empty name becomes "", so callers never get null.
        if (TextUtils.isEmpty(suffix)) {
            suffix = "";
        }

        return suffix;
    }

    public static Drawable loadDrawable(String key) {
        if (AppFeatureCheck.isDisabled()) {
            return null;
        }

        // With no event name the lookup is skipped and null returned; with key "logo" and event
        // "expo" the entry read is "logo_expo".
        if (!TextUtils.isEmpty(currentSuffix())) {
            key += ("_" + currentSuffix());
            return FileCache.getInstance().memoryCache.get(key);
        }

        return null;
    }

    public static void saveDrawable(String key, Drawable drawable) {
        if (drawable == null) {
            return;
        }

        if (AppFeatureCheck.isDisabled()) {
            return;
        }

        final String currentSuffix = currentSuffix();
        if (AppUtil.hasText(currentSuffix)) {
            key += ("_" + currentSuffix);
            FileCache.getInstance().memoryCache.put(key, drawable);
        }
    }

    public static Drawable getOrCreateDrawable(String key, DrawableFactory factory)  {
        // A miss may also mean the feature is disabled or no event name is set; then the factory
        // runs on every call.
        Drawable drawable = loadDrawable(key);
        if (drawable == null) {
            // If the factory returns null, saveDrawable stores nothing and null is returned.
            drawable = factory.run();
            saveDrawable(key, drawable);
        }
        return drawable;
    }

    /**
     * Get the name of the cached data file for an URL.
     *
     * @param url to cache the data for
     * @return the name of the cached file
     */
    private String datFileName(final String url) {
        // The hash keeps the name a fixed length whatever characters the URL holds.
        return ValueUtil.sha256(url) + ".dat";
    }

    public void addDatFile(String url, InputStream inputStream) {
        // The given string is used directly as the file name under cacheDir, not hashed as fileFor
        // does.
        final File cacheFile = new File(cacheDir + "/" + url);

        try {
			FileUtil.copyStream(inputStream, cacheFile);
		}
        catch (IOException e) {
			// A failed copy is only logged; the caller gets no signal.
			AppLog.debugWithError("com.selbero.azimov.util.FileCache", "addDatFileToCache", e);
		}
    }



    public void clearMemory() {
        memoryCache.evictAll();
    }

    /**
     * Check if a url was previous loaded
     *
     * @param url to the file to check
     * @return true if was loaded, false otherwise
     */
    public boolean hasFile(final String url) {
        // A null or empty URL counts as not cached.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        final File cacheFile = fileFor(url);
        return cacheFile.exists();
    }

    /**
     * Load the file from cache (if possible) or from internet with callback.
     *
     * @param url to the file to load
     * @param callback to call
     */
    public final File requestFile(final String url, final FileCallback callback) {
        // Defaults: no progress callback, hashed file name, no forced URL and no forced reload.
        return requestFileWithOptions(url, callback, null, false, false, false);
    }

    public final File requestFileWithOptions(
            String url,
            final FileCallback callback,
            RangeCallback rangeCallback,
            boolean forceUrl,
            boolean useRemoteName,
            boolean forceLoad) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        File cacheFile;
        if (useRemoteName) {
            // The substring keeps the slash, so ".../docs/b.pdf" becomes cacheDir + "//b.pdf",
            // which java.io.File reduces to one separator.
            final int slashIndex = url.lastIndexOf("/");
            cacheFile = new File(cacheDir + "/" + url.substring(slashIndex));
        } else {
            cacheFile = fileFor(url);
        }


        // A zero-length file counts as missing, so an empty leftover from a failed write is
        // downloaded again.
        if (forceLoad || !cacheFile.exists() || cacheFile.length() <= 0) {

            // The key is the bare file name, the same value onComplete reads back with
            // lFile.getName().
            final String key = cacheFile.getName();

            // load from internet
            if (!pendingCallbacks.containsKey(key)) {

                // create a list and allow multiple pending requests for that url. Otherwise we might miss one.
                List<WeakReference<FileCallback>> callbacksList = Collections.synchronizedList(new LinkedList<WeakReference<FileCallback>>());

                // add current callback
                callbacksList.add(new WeakReference<>(callback));

                // add the list
                pendingCallbacks.put(key, callbacksList);

                // onComplete runs when the download ends and fans the result out to every callback
                // still registered for this file.
                final FileDownloader fileDownloader = new FileDownloader(cacheFile, url, rangeCallback, forceUrl, "") {
                    @Override
                    public void onComplete(boolean success) {
                        final File lFile = getFile();

                        // On failure a file already on disk is still reported; only a missing file
                        // gives null.
                        final File resultFile = success ? lFile : (lFile.exists() ? lFile : null);

                        final List<WeakReference<FileCallback>> callbacks = pendingCallbacks.get(lFile.getName());
                        if (callbacks != null) {
                            final List<WeakReference<FileCallback>> snapshot;
                            synchronized (callbacks) {
                                // The list is copied under its own lock so callbacks added
                                // meanwhile cannot disturb the loop.
                                snapshot = new LinkedList<>(callbacks);
                            }
                            for (WeakReference<FileCallback> entry : snapshot) {
                                final FileCallback callback = entry.get();
                                if (callback != null) {
                                    // These notifications pass fromCache true, while the immediate
                                    // ones below pass false.
                                    callback.onFile(buildUrl(), resultFile, "", true);
                                }
                            }
                        }

                        // Removed after notifying, so the next request for this file starts a
                        // fresh download.
                        pendingCallbacks.remove(lFile.getName());
                    }
                };

                BackgroundExecutor.getInstance().execute(fileDownloader);

            }
            else if (callback != null) {
                // A download for this file is already running; the callback just joins the list
                // and is notified when it ends.
                final List<WeakReference<FileCallback>> callbacks = pendingCallbacks.get(key);
                if (callbacks != null) {
                    callbacks.add(new WeakReference<>(callback));
                }
            }
        }

        // Check after we process request that exists (might have been already deleted)
        if (cacheFile.exists()) {
            // notify listener - we found file in cache
            if (callback != null) {
                // A callback whose request queued a download can be called twice: here with the
                // current disk state, and again when the download completes.
                callback.onFile(url, cacheFile, "", false);
            }

            return cacheFile;
        } else {

            // the file not exists, notify listener
            if (callback != null) {
                callback.onFile(url, null, "", false);
            }
        }

        return null;
    }

    /**
     * Get a file that already exists
     *
     * @param url  to the file
     * @return file in cache or null
     */
    public final File getCachedFile(String url) {
        // hasFile checks only existence, so a zero-length cached file passes and requestFile then
        // starts a background download for it.
        if (hasFile(url)) {
            return requestFile(url, null);
        }

        return null;
    }

    public final File getFileSync(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        final File cacheFile = fileFor(url);
        if (!cacheFile.exists() || cacheFile.length() <= 0) {
            // Runs on the calling thread, blocking until the download ends; it bypasses
            // pendingCallbacks, so it neither joins nor notifies asynchronous requests.
            final FileDownloader downloader = new FileDownloader(cacheFile, url, null, false, "");
            downloader.run();
        }

        // The result depends only on whether the file exists after the attempt, not on whether the
        // download succeeded.
        if (cacheFile.exists()) {
            return cacheFile;
        } else {
           return null;
        }
    }
}
