/*
 * Downloads a file by URL into a cache folder, and returns it without downloading when it is
 * already stored there. The file name comes from a SHA-256 hash of the URL, with an optional
 * prefix and an extension that defaults to pdf. getFile either returns the stored file at once, or
 * starts a background FileDownloader that writes to a ".temp" file, then renames it to the final
 * name and reports the result through the listener. The setters must run before getFile, since the
 * downloader reads the callback, MIME type and extra data when it is built.
 */
package com.selbero.azimov.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import app.sync.BackgroundExecutor;
import app.sync.FileDownloader;
import app.ui.details.RangeCallback;
import app.util.AppLog;
import app.util.FileCache;
import app.util.ValueUtil;

import java.io.File;

@Deprecated
public class FileCacher {
    private boolean cacheable;
    private String name;
    private FileCache.FileCallback listener;
    public static ProgressDialog progressDialog;
    private File directory =null;
    private RangeCallback callback;
    private String extension = null;
    private String mimeType = null;
    private String prefix = null;
    private String extraData;
    /**
     * The immutable flag is stored as cacheable and passed on to FileDownloader. If mkdirs fails,
     * the failure is only logged, and later file access uses the missing directory.
     */
    public FileCacher(Context ctxt, String name, boolean immutable) {
        this.name = name;
        this.cacheable = immutable;
        directory = new File(ModelBootstrap.getCacheFolder(ctxt) + "files" + File.separator);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                AppLog.debug("azimov.FileCacher", "FileCacher: makedirs failed for: " + directory);
            }
        }
    }

    public FileCacher(Context ctxt, String name, boolean immutable, String extension, String prefix) {
        this(ctxt, name, immutable, extension);
        this.prefix = prefix;
    }

    public FileCacher(Context ctxt, String name, boolean immutable, String extension) {
        this(ctxt, name, immutable);
        this.extension = extension;
    }

    /**
     * Example: prefix "doc" with no extension gives "doc.<sha256 of name>.pdf"; with no prefix and
     * extension "png" it gives "<sha256 of name>.png".
     */
    private String buildFileName() {
        String fileName = "";
        if (!TextUtils.isEmpty(this.prefix)) {
            fileName = this.prefix + "." + ValueUtil.sha256(this.name);
        } else {
            fileName = "" + ValueUtil.sha256(this.name);
        }

        if (!TextUtils.isEmpty(this.extension)) {
            fileName += "." + this.extension;
        } else {
            fileName += ".pdf";
        }
        return fileName;
    }

    public static void download(Context context, String url, boolean async, String prefix, FileCache.FileCallback listener, RangeCallback callback) {
        downloadWithExtraData(context, url, async, prefix, listener, callback, "");
    }

    /**
     * Always caches as PDF with the application/pdf MIME type. The async argument is passed as the
     * immutable flag, and extraData later becomes the downloader's auth token. Whatever getFile
     * returns is discarded, so results arrive only through the listener.
     */
    public static void downloadWithExtraData(Context context, String url, boolean async, String prefix, FileCache.FileCallback listener, RangeCallback callback, String extraData) {
        FileCacher cacher = new FileCacher(context, url, async, "pdf", prefix);
        cacher.setListener(listener);
        cacher.setCallback(callback);
        cacher.setMimeType("application/pdf");
        cacher.setExtraData(extraData);
        cacher.getFile();
    }

    private File getFinalFile() {
        return new File(this.directory + File.separator + buildFileName());
    }

    private File getTempFile() {
        return new File(this.directory + File.separator + buildFileName() + ".temp");
    }

    private void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public boolean isCached() {
        File file = getFinalFile();
        return file.exists();
    }

    /**
     * Will return null if file isn't available. It will start a background fetch for it.
     * Otherwise it will call the listener once the file is available. 
     */
    public synchronized File getFile() {

        final File finalFile = getFinalFile();
        if (finalFile.exists()) {
            if (listener != null) {
                listener.onFile(name, finalFile, "", false);
            }

            return finalFile;
        }

        final File tempFile = getTempFile();

        // A temp file left over from an unfinished download is removed before a new download
        // starts writing to it.
        if (tempFile.exists()) {
            // temp file shouldn't be pre-existing => something went wrong
            // delete
            if (!tempFile.delete()) {
                AppLog.debug("azimov.FileCacher", "getFile: Could not delete temp: " + finalFile);
            }
        }

        BackgroundExecutor executor = BackgroundExecutor.getInstance();
        FileDownloader downloader = new FileDownloader(tempFile, name, callback, cacheable, this.mimeType) {
            @Override
            public void onComplete(boolean success) {
                // On success, any old final file is deleted first, so the rename is not blocked by
                // an existing target. On failure, the listener gets a null file and the
                // downloader's error message.
                if (success) {
                    if (finalFile.exists()) {
                        if (!finalFile.delete()) {
                            AppLog.debug("azimov.FileCacher", "getFile: Could not delete old: " + finalFile);
                        }
                    }
                    File destinationFile = getFile();
                    if (!destinationFile.renameTo(finalFile)) {
                        AppLog.debug("azimov.FileCacher", "getFile: Could not rename old: " + finalFile);
                    }
                    if (listener != null) {
                        listener.onFile(this.buildUrl(), finalFile, "", true);
                    }
                } else {
                    if (listener != null) {
                        listener.onFile(this.buildUrl(), null, this.getErrorMessage(), true);
                    }
                }
            }
        };
        // The extra data, set to an empty string by download, is handed to the downloader as its
        // auth token.
        downloader.setAuthToken(this.extraData);
        executor.execute(downloader);
        return null;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public synchronized void setListener(FileCache.FileCallback listener) {
        this.listener = listener;
    }

    public synchronized void setCallback(RangeCallback callback) {
        this.callback = callback;
    }
}
