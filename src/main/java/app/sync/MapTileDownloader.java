/*
 * Downloads zipped map overlays on a background executor, unzips them into the overlays folder and
 * saves the unzipped path in preferences under a per-URL key. startDownload checks, in order, for
 * a download of the same URL already in flight, a malformed URL, a saved path and network access,
 * and only then builds a FileDownloader. addTask registers that downloader and runs it. When the
 * task completes, onDownloadFinished unzips the file, reports to the callback or posts a map
 * refresh event, and unregisters the task. The key list and the task queue are changed together
 * while holding the key list's lock, and listeners get tile, unzip and queue-size progress.
 */
package app.sync;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.selbero.azimov.model.PreferencesStore;

import app.ui.details.BooleanCallback;
import app.ui.details.RangeCallback;
import app.ui.details.TripleCallback;

import app.network.pinning.UrisKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import app.config.SemanticStrings;

import app.bus.EventBus;

import snackbar.SnackbarBuilder;

import app.util.ApiSigning;
import app.util.FileUtil;
import app.util.AppLog;
import app.util.MapOverlays;

import app.screens2.TitleFragment;

public class MapTileDownloader {
    
    /**
     * Created lazily by the first getInstance call and then shared by every static helper.
     */
    private static MapTileDownloader INSTANCE;
    /**
     * Read by the notify methods and the unzip progress callback each time they report progress.
     */
    private final ArrayList<TileDownloadListener> mListeners = new ArrayList<>();
    //Thread-safe collections, read for their most recent state
    private final List<String> mDownloadingKeys = new CopyOnWriteArrayList<>();
    /**
     * Downloads still in flight; addTask adds each one and onDownloadFinished removes it.
     */
    private final Queue<FileDownloader> mTasks = new ConcurrentLinkedQueue<>();

    public static void downloadTiles(Context context, String url, TripleCallback call) {
        getInstance().startDownload(context, url, call);
    }

    public static MapTileDownloader getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MapTileDownloader();
        }
        return INSTANCE;
    }

    private MapTileDownloader() {

    }

    /**
     * Captures the task so that onDownloadFinished can read its HTTP status and remove that exact
     * task from the queue.
     */
    private BooleanCallback createCompletionCallback(final Context context, final File target, final String url, final TripleCallback callback, final FileDownloader task) {
        return (finished) -> onDownloadFinished(target, task, context, url, callback, finished);
    }

    /**
     * Returns null for a malformed URL, so callers must handle a missing target.
     */
    private File getFileForUrl(final Context context, final String url) {
        URL finalURL = null;
        try {
            finalURL = new URL(url);
        } catch (MalformedURLException ignored) {
        }
        if (finalURL != null) { //If the original url was wrong and we already failed, skip this
            return getTargetFile(context, finalURL);
        }
        return null;
    }

    private File getTargetFile(Context context, URL url) {
        String urlfile = new File(url.getFile()).getName();
        return new File(MapOverlays.getOverlaysFolder(context) + urlfile);
    }

    public static String getDownloadedKey(String url) {
        return url + "_tiles_downloaded";
    }

    public static boolean isDownloading(String key) {
        return getInstance().mDownloadingKeys.contains(key);
    }

    private void notifyTileProgress(final String url, final long count, final long total) {
        for (TileDownloadListener l : mListeners) {
            // Integer percent: 250 of 1000 gives 25. The total must be nonzero, because long
            // division by zero throws.
            l.onTileProgress(url, (int)(100 * count / total));
        }
    }

    private void onDownloadFinished(File target, FileDownloader task, Context context, String url, TripleCallback callback, Boolean finished) {
        // A null result counts as a failed download.
        if(finished == null) {
            finished = false;
        }
        //Check for the special NOT_MODIFIED code, in case the zip is actually still valid..
        if (!finished && target != null && task != null) {
            // An HTTP 304 with an existing file still counts as success, so the zip already on
            // disk is unzipped again.
            finished = target.exists() && task.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED;
        }
        String unzipped = null;
        if (finished) { //Only do this on success
            unzipped = unzipOverlay(context, target, new RangeCallback() {
                @Override
                public void onRange(long pos, long len) {
                    for (TileDownloadListener l : mListeners) {
                        l.onOverlayProgress(url, (int) (100 * pos / len));
                    }
                }
            }, url);
        }
        if (callback != null) {
            // Reports success only when a path was produced. The path is null when the download
            // did not finish or the unzip failed.
            callback.onResult(unzipped != null, unzipped, true);
        } else {
            // Without a callback, the map screen is told to refresh this URL instead.
            EventBus.post(new TitleFragment.MapRefreshEvent(url));
        }
        // The key and the task leave under the same lock startDownload holds, so its contains
        // check and queue search see the two collections in step.
        synchronized (mDownloadingKeys) {
            mDownloadingKeys.remove(url);
            mTasks.remove(task);
        }
        // Must run after the removal, because it reports the old size as the current size plus
        // one.
        notifyQueueShrank();
    }


    /**
     * The file is opened twice: ZipFile supplies the entry count passed on as len, and the stream
     * is what gets extracted. Any open or read failure is logged and returns null.
     */
    public static String unzipOverlay(final Context context, File target, RangeCallback callback, final String url) {
        String unzipped = null;
        //Unzip the file
        try (InputStream is = new FileInputStream(target); ZipFile zip = new ZipFile(target)) {
            long len = zip.size();
            unzipped = unzipFile(context, is, len, callback, url);
        } catch (FileNotFoundException ex) {
            AppLog.errorWithThrowable(MapTileDownloader.class.getSimpleName(), "unzipOverlay File: " + UrisKt.toSafeString(url), ex);
        } catch (ZipException ex) {
            AppLog.errorWithThrowable(MapTileDownloader.class.getSimpleName(), "unzipOverlay Zip:" + UrisKt.toSafeString(url), ex);
        } catch (IOException e) {
            AppLog.errorWithThrowable(MapTileDownloader.class.getSimpleName(), "unzipOverlay IO:" + UrisKt.toSafeString(url), e);
        }

        return unzipped;
    }

    public static String unzipFile(final Context context, InputStream is, long len, RangeCallback callback, final String url) {
        //get filename for url and create File for that..
        File folder = new File(MapOverlays.getOverlaysFolder(context));
        Uri uri = Uri.parse(url);
        // Null when the URL has no path segments, which ends the unzip with a null result.
        String uid = uri.getLastPathSegment();
        if(uid == null) {
            return null;
        }

        File newFile;
        String unzipped = null;
        // For region.v2.zip the folder name becomes region, because everything from the first dot
        // on is dropped.
        String foldername = uid.indexOf('.') >= 0 ? uid.substring(0, uid.indexOf('.')) : uid;
        newFile = new File(folder, foldername);
        try {
            AppLog.info("UNZIP", "start...");
            final long time = System.currentTimeMillis();
            // Extracts into the overlays folder itself. The returned path only points at content
            // if the archive holds a top-level entry with the derived name.
            FileUtil.unzip(is, folder, len, callback);
            AppLog.info("UNZIP", (System.currentTimeMillis() - time) + "ms");
        } catch (MalformedURLException ex) {
            AppLog.error(MapTileDownloader.class.getSimpleName(), "unzipOverlay Wrong url: " + UrisKt.toSafeString(uri));
            return null;
        } catch (FileNotFoundException ex) {
            AppLog.error(MapTileDownloader.class.getSimpleName(), "unzipOverlay File not found: " + UrisKt.toSafeString(uri));
            return null;
        } catch (IOException e) {
            AppLog.error(MapTileDownloader.class.getSimpleName(), "unzipOverlay Failed to unzip: " + UrisKt.toSafeString(uri));
            return null;
        } catch (SecurityException ex) {
            // Logged at debug level only, and like the other failures it returns null without
            // saving a key.
            AppLog.debug(MapTileDownloader.class.getSimpleName(), ex.getMessage());
            return null;
        }
        // The path is only set and saved when the unzip completed without an exception.
        unzipped = newFile.getAbsolutePath();

        //Save this..
        PreferencesStore.getDefaultPreferences().putString(getDownloadedKey(url), unzipped);
        return unzipped;
    }

    public void addListener(TileDownloadListener listen) {
        mListeners.add(listen);
    }

    public void addTask(FileDownloader task) {
        // The task is registered before it is submitted, so its key is present before it starts
        // running.
        synchronized (mDownloadingKeys) {
            mTasks.add(task);
            mDownloadingKeys.add(task.buildUrl());
        }
        // The task is submitted only after registration. Listeners hear of the new queue size
        // afterwards.
        BackgroundExecutor.getInstance().execute(task);
        notifyQueueGrew();
    }

    /**
     * The third callback argument is false on every early return here and true when
     * onDownloadFinished reports.
     */
    public void startDownload(final Context context, final String url, final TripleCallback callback) {
        synchronized (mDownloadingKeys) {
            // If the key is present but no queued task matches, control falls through and a new
            // download is started.
            if (mDownloadingKeys.contains(url)) {
                //The queue is searched for this url; a running download for this url is never restarted
                Iterator<FileDownloader> iterator = mTasks.iterator();
                while (iterator.hasNext()) {
                    FileDownloader task = iterator.next();
                    // A matching task gets this caller's callback, which replaces any earlier one.
                    if (url.equals(task.getUrl())) {
                        final File target = getFileForUrl(context, url);
                        if (target != null) {
                            task.setProgressListener(createCompletionCallback(context, target, url, callback, task));
                        }
                        // Returns even when the target is null. In that case the task keeps the
                        // completion listener it already had.
                        return;
                    }
                }
            }
        }
        URL finalURL;
        final String key = getDownloadedKey(url);


        try {
            finalURL = new URL(url);
        } catch (MalformedURLException ex) {
            //Immediately call the callback for this one..
            if (callback != null) {
                callback.onResult(false, null, false);
            }
            // Listeners are notified even though nothing was queued, so they receive the unchanged
            // size as both values.
            notifyQueueGrew();
            return;
        }

        //We already have this downloaded and unzipped
        if (PreferencesStore.getDefaultPreferences().contains(key)) {
            final String s = PreferencesStore.getDefaultPreferences().getString(key, null);
            if (callback != null) {
                callback.onResult(true, s, false);
            }
            notifyQueueGrew();
            return;
        }
        //No network: fail right away
        if (!ApiSigning.isNetworkAvailable()) {
            if (callback != null) {
                // The snackbar is shown only for an Activity context, and only when a callback was
                // supplied.
                if (context instanceof Activity) {
                    SnackbarBuilder.create().message(SemanticStrings.getMapOverlayUnavailableToast()).show();
                }
                callback.onResult(false, null, false);
            }
            notifyQueueGrew();
            return;
        }
        // Download progress goes to listeners as tile percentages keyed by the raw URL.
        final RangeCallback progress = (pos, len) -> notifyTileProgress(url, pos, len);
        File target = getTargetFile(context, finalURL);
        final FileDownloader downloader = new FileDownloader(target, url, progress);
        // The completion listener is attached before addTask runs the downloader.
        downloader.setProgressListener(createCompletionCallback(context, target, url, callback, downloader));
        addTask(downloader);
        notifyQueueGrew();
    }

    public void notifyQueueGrew() {
        for (TileDownloadListener l : mListeners) {
            // Both values are the current size, because this runs after the key is added and no
            // earlier size is kept.
            l.onQueueChanged(mDownloadingKeys.size(), mDownloadingKeys.size());
        }
    }

    public void notifyQueueShrank() {
        for (TileDownloadListener l : mListeners) {
            // Called after the removal, so the current size is reported as the new size and one
            // more as the old size.
            l.onQueueChanged(mDownloadingKeys.size() + 1, mDownloadingKeys.size());
        }
    }

    public void removeListener(TileDownloadListener listen) {
        mListeners.remove(listen);
    }

    /**
     * Percent values are integer division results scaled by 100, for example 3 of 4 gives 75.
     */
    public interface TileDownloadListener {

        void onTileProgress(String key, int percents);

        void onOverlayProgress(String key, int percents);

        void onQueueChanged(int oldSize, int newSize);
    }
}
