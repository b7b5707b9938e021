/*
 * Decides how to fetch a document file and builds document metadata from JSON. download() is the
 * entry point. When the authenticate endpoint is enabled and secure download is required, it
 * checks the stored sync token and its expiry. An expired token, with network available, starts
 * TokenRefreshRequest, whose callback goes through onTokenRefreshed to the UI thread and then to
 * onDownloadResult, which either downloads or reports failure. Every download goes through
 * downloadDocument, which hands the URL from getDocumentUrl to FileCacher. Subclasses can override
 * getDocumentUrl, getSubfolder and isSecureDownload, and isDownloaded uses the same URL and secure
 * flag so its cache check matches what was downloaded.
 */
package app.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import app.api.ApiEndpoint;
import app.bus.EventBus;
import app.config.AppConfig;
import app.events.Nav;
import app.res2.StringRes;
import app.ui.details.RangeCallback;
import app.util.ApiSigning;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.FileCache;
import app.util.ValueUtil;

import com.selbero.azimov.model.Document;
import com.selbero.azimov.model.FileCacher;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentDownloader {
    /**
     * Transform a file size in ASCII into a formatted pretty string.
     *
     * @param size  file size in bytes
     * @return formatted string
     */
    private String formatFileSize(String size) {
        // Empty input and the literal text "null" both give an empty label without any attempt to
        // parse a number.
        if (TextUtils.isEmpty(size) || size.equals("null")) {
            return "";
        }

        // Non-numeric text parses to null and also gives an empty label.
        final Long valueLong = ValueUtil.parseLongOr(size, null);
        if (valueLong == null) {
            return "";
        }

        // Thresholds use binary units and integer division truncates: 1536 bytes gives "1 KB", and
        // 5000000 bytes gives 5000000/1024 = 4882, then 4882/1024 = 4, so "4 MB".
        if (valueLong < 1024) {
            return valueLong + " B";
        }

        if (valueLong < 1024 * 1024) {
            return valueLong / 1024 + " KB";
        }

        return valueLong / 1024 / 1024 + " MB";
    }

    /**
     * Runs on the UI thread after a token refresh. On success it continues with the same arguments
     * as the original download. On failure, a 401 posts navigation to the login screen when login
     * prompts are configured, and every failure passes nulls and false to the file callback so the
     * caller stops waiting.
     */
    private void onDownloadResult(
            boolean tokenSuccess,
            Activity activity,
            String documentId,
            String documentUrlId,
            Document document,
            FileCache.FileCallback fileCallback,
            RangeCallback rangeCallback,
            int responseCode
    ) {
        if (tokenSuccess) {
            downloadDocument(activity, documentId, documentUrlId, document, fileCallback, rangeCallback);
        } else {
            if (responseCode == 401) {
                if (AppConfig.isLoginPromptEnabled()) {
                    EventBus.post(new Nav("/login"));
                }
            }

            fileCallback.onFile(null, null, "", false);
        }
    }

    /**
     * When the activity is null or finishing, the refresh result is dropped and neither callback
     * fires. Otherwise the result is moved to the UI thread before any dialog or download work.
     */
    private void onTokenRefreshed(
            Activity activity,
            String documentId,
            String documentUrlId,
            Document document,
            FileCache.FileCallback fileCallback,
            RangeCallback rangeCallback,
            boolean tokenSuccess,
            int responseCode
    ) {
        if (activity != null && !activity.isFinishing()) {
            AppUtil.runOnUiThread(() -> onDownloadResult(
                    tokenSuccess,
                    activity,
                    documentId,
                    documentUrlId,
                    document,
                    fileCallback,
                    rangeCallback,
                    responseCode
            ));
        }
    }

    /**
     * Reports whether the file is already cached.
     */
    public boolean isDownloaded(Context context, String original_serial, String documentUrlId, Document document) {
        // Resolves the URL through the same overridable getDocumentUrl that downloadDocument uses,
        // so this cache lookup matches the stored download.
        String url = getDocumentUrl(original_serial, documentUrlId, document);

        return new FileCacher(
                context,
                url,
                isSecureDownload(),
                "pdf",
                document.getTitle()
        ).isCached();
    }

    /**
     * Accepts two spellings of each key ("name"/"FileName", "id"/"Id", "size"/"Size") and falls
     * back to the second when the first is empty. Returns null for empty or malformed JSON.
     */
    public Document getDocument(String json) {
        Document document = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                String name = jo.optString("name");
                if (TextUtils.isEmpty(name))
                    name = jo.optString("FileName");

                String serial = jo.optString("id");
                if (TextUtils.isEmpty(serial))
                    serial = jo.optString("Id");

                String filesize = jo.optString("size");
                if (TextUtils.isEmpty(filesize))
                    filesize = jo.optString("Size");

                // For example, {"FileName":"a.pdf","Id":"7","Size":"2048"} gives title a.pdf,
                // serial 7 and size label "2 KB".
                document = new Document(name, serial, formatFileSize(filesize));

                document.setUrl(jo.optString("url"));
            } catch (JSONException e) {
                AppLog.debugWithError("GetDocumentsRequest", "getDoc", e);
            }
        }

        return document;
    }

    /**
     * The base version ignores both ids and uses the URL stored on the document by getDocument.
     */
    protected String getDocumentUrl(String original_serial, String documentUrlId, Document document) {
        return document.getUrl();
    }

    protected void downloadDocument(
            Context context,
            String original_serial,
            String documentUrlId,
            Document document,
            FileCache.FileCallback fileCallback,
            RangeCallback rangeCallback
    ) {
        // The secure flag and subfolder go to FileCacher so the file lands where isDownloaded
        // later looks for it.
        FileCacher.downloadWithExtraData(
                context,
                getDocumentUrl(original_serial, documentUrlId, document),
                isSecureDownload(),
                document.getTitle(),
                fileCallback,
                rangeCallback,
                getSubfolder()
        );
    }

    protected String getSubfolder() {
        return "";
    }

    /**
     * Defaults to the app config setting. download() combines it with the endpoint check to decide
     * whether a token is needed.
     */
    protected Boolean isSecureDownload() {
        return AppConfig.isDocumentAuthenticationMandatory();
    }

    public void showDownloadFailed(Activity activity, String message) {
        showErrorDialog(activity, message);

    }

    /**
     * The dialog appears only when ApiSigning.requireNetwork() is true, and its title and text
     * come from fixed string resources.
     */
    public void showErrorDialog(Activity activity, String message) {
        if (ApiSigning.requireNetwork()) {
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(StringRes.document_error_title)
                    .setMessage(StringRes.document_error_message)
                    .setPositiveButton(StringRes.ok, null)
                    .create();
            dialog.show();
        }
    }

    public void download(
            Activity activity,
            String original_serial,
            String documentUrlId,
            Document document,
            FileCache.FileCallback fileCallback,
            RangeCallback rangeCallback
    ) {
        // Unless both conditions hold, the file is fetched directly with no token checks.
        if (ApiEndpoint.live_authenticate.isEnabled() && isSecureDownload()) {
            final String token = SyncPrefs.getPref("Sync_token", "");
            if (!TextUtils.isEmpty(token)) {
                // When offline with a stored token, the download goes ahead without checking
                // expiry, because a refresh would need the network.
                if (ApiSigning.isNetworkAvailable()) {
                    // The expiry is stored in epoch milliseconds. The default of 0 means a missing
                    // expiry always counts as expired and triggers a refresh.
                    long tokenExpirationTimestamp = (long) SyncPrefs.getPref("Sync_token_expires", 0L);
                    if (System.currentTimeMillis() > tokenExpirationTimestamp) {
                        // refresh token
                        TokenRefreshRequest.start(
                                (tokenSuccess, responseCode) -> onTokenRefreshed(
                                        activity,
                                        original_serial,
                                        documentUrlId,
                                        document,
                                        fileCallback,
                                        rangeCallback,
                                        tokenSuccess,
                                        responseCode
                                )
                        );
                    } else {
                        downloadDocument(activity, original_serial, documentUrlId, document, fileCallback, rangeCallback);
                    }
                } else {
                    downloadDocument(activity, original_serial, documentUrlId, document, fileCallback, rangeCallback);
                }
            } else {
                // With no stored token the download fails at once through the callback, after an
                // optional route to the login screen.
                if (AppConfig.isLoginPromptEnabled() && ApiSigning.requireNetwork()) {
                    EventBus.post(new Nav("/login"));
                }

                fileCallback.onFile(null, null, "", false);
            }
        } else {
            downloadDocument(activity, original_serial, documentUrlId, document, fileCallback, rangeCallback);
        }
    }
}
