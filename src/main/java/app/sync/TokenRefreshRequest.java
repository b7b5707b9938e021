/*
 * Exchanges the stored sync token and refresh token for a new session at the authenticate
 * endpoint. start() queues the request on BackgroundExecutor. prepareRequest sends the current
 * token as a header, buildRequestBody sends both tokens plus any push id, and onResponse hands a
 * parsed reply to SyncLoginRequest.saveSession so the refreshed session is stored the same way as
 * after a login. Outcomes reach the IndexedCallback through notifyResult. Only a failed request
 * passes the HTTP status, which DocumentDownloader checks for 401.
 */
package app.sync;

import android.text.TextUtils;

import app.api.ApiEndpoint;
import app.push3.PushModule;
import app.ui.details.IndexedCallback;
import app.util.AppLog;

import com.pritelor.core.model.ProductCore;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRefreshRequest extends HttpRequest {
    private final IndexedCallback callback;

    public TokenRefreshRequest(IndexedCallback callback) {
        this.callback = callback;
    }

    public static void start(IndexedCallback callback) {
        TokenRefreshRequest request = new TokenRefreshRequest(
                callback
        );

        BackgroundExecutor.getInstance().execute(request);
    }

    @Override
    protected void onComplete(boolean wasSuccessful) {
        if (!wasSuccessful) {
            // Passes the HTTP status so callers can react to 401. Parse failures below report code
            // 0 instead.
            notifyResult(false, getStatusCode());
        }
    }

    @Override
    protected void onResponse(HttpURLConnection conn) throws IOException {
        String responseBody = getResponseBody();

        if (TextUtils.isEmpty(responseBody)) {
            responseBody = readResponseBody(conn);
            try {
                JSONObject responseObject = new JSONObject(responseBody);
                // saveSession never calls the callback, but SyncLoginRequest needs one to be
                // constructed, so both methods do nothing.
                SyncLoginRequest.LoginCallback c = new SyncLoginRequest.LoginCallback() {
                    @Override
                    public void onResult(boolean isSuccess, int errorCode) {
                        // ignored
                    }

                    @Override
                    public void onFailure() {
                        // ignored
                    }
                };

                // Uses this request's host so the session is stored under the same event. A reply
                // without "user" or its "id" throws JSONException and is reported as failure.
                new SyncLoginRequest(c).saveSession(responseObject, this.host, conn);
                notifyResult(true, 0);
            } catch (JSONException je) {
                AppLog.verboseWithError("SyncRefreshTokenRequest", "onRead", je);
                notifyResult(false, 0);
            }

        } else {
            try {
                JSONObject responseObject = new JSONObject(responseBody);

                AppLog.verbose("SyncRefreshTokenRequest", "failed=" + responseObject.getString("message"));
            } catch (JSONException je) {
                AppLog.verbose("SyncRefreshTokenRequest", "failed=" + responseBody);
            }
            // A non-empty preset body is logged as a failure and reported with code 0.
            notifyResult(false, 0);
        }
    }

    @Override
    protected boolean prepareRequest(HttpURLConnection conn) throws IOException {
        super.prepareRequest(conn);

        String token = SyncPrefs.getPref("Sync_token", "");

        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Authorization-Token", token);

        return false;
    }

    @Override
    protected Object buildRequestBody() throws IOException {
        Map<String, Object> params = new HashMap<>(2);
        // Missing preferences are sent as empty strings.
        params.put("refresh", SyncPrefs.getPref("Sync_refresh_token", ""));
        params.put("token", SyncPrefs.getPref("Sync_token", ""));

        PushModule pushModule = ProductCore.getInstance().getComponent(PushModule.class);
        if(pushModule != null) {
            String pushId = pushModule.getStorage().getKey();
            if(pushId != null) {
                params.put(pushModule.getStorage().getLabel(), pushId);
            }
        }

        return params;
    }

    @Override
    public String buildUrl() {
        return ApiEndpoint.live_authenticate.getUrl();
    }

    protected void notifyResult(final boolean isSuccess, int errorCode) {
        // A null callback is allowed, and the result is then dropped.
        if (this.callback != null) {
            this.callback.onResult(isSuccess, errorCode);
        }
    }
}
