/*
 * Sends a login request to the authenticate endpoint and turns its JSON reply into the app's
 * stored session. login() checks the network and queues the request on BackgroundExecutor.
 * buildRequestBody serializes buildParams plus any push id as JSON, and onResponse parses the
 * reply. saveSession then updates the UserManager session, push tags, preferences, access
 * restrictions, analytics and the API key. In the base class, results reach the LoginCallback
 * through showResultAlert or notifyFailure, which run on the UI thread. TokenRefreshRequest also
 * calls saveSession directly.
 */
package app.sync;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import app.account.Account;
import app.account.Role;
import app.account.User;
import com.pritelor.core.user.UserProfile;
import app.analytics.AnalyticsComponent;
import app.analytics2.AnalyticsGroupUseCase;
import app.analytics2.UserPropertyTracker;
import app.api.ApiEndpoint;
import app.bus.EventBus;
import app.config.SemanticStrings;
import app.controller.DialogProvider;
import app.events.AccessRestrictionUpdater;
import app.push.tags.PushTagService;
import app.push3.PushModule;
import app.res2.StringRes;
import app.ui.dialog.MessageDialogFragment;
import events.ShowDialogEvent;
import snackbar.SnackbarBuilder;
import app.util.ApiSigning;
import app.util.AppLog;
import app.util.AppUtil;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.pritelor.core.user.AuthToken;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ModelBootstrap;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncLoginRequest extends HttpRequest {
    /**
     * The application context, used for string lookups in showResultAlert.
     */
    protected final Context context = Controller.getAppContext();
    protected String username;
    protected String password;
    protected LoginCallback callback;

    /**
     * Created only by the four-argument constructor and null otherwise, which is why both dismiss
     * paths check it.
     */
    private DialogFragment progress;

    public SyncLoginRequest(LoginCallback callback) {
        this.callback = callback;
        PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SyncLoginRequest(Context context, String username, String password, LoginCallback callback) {
        this(callback);

        this.username = username;
        this.password = password;

        progress = DialogProvider.createProgressDialog();
    }

    /**
     * Sends user properties and role groups to analytics. Only when newSync is true is a login
     * event tracked, labelled "custom" if any account's provider id is not "eb".
     */
    private void setupUserSession(User user, HttpURLConnection conn, boolean newSync) {
        AnalyticsComponent analytics = ProductCore.getInstance().getComponent(AnalyticsComponent.class);
        new UserPropertyTracker(analytics).onUserProperties(user);
        if (user != null) {
            new AnalyticsGroupUseCase(analytics, ProductCore.getInstance().getComponent(AppInfoProvider.class))
                    .onRoles(user.getRoles());
        }

        if (newSync) {
            String loginProvider = "eventbase";
            if (user != null) {
                for (Account a : user.getAccounts()) {
                    if (!a.getProviderId().equals("eb")) {
                        loginProvider = "custom";
                    }
                }
            }

            analytics.getAnalyticsTrackUseCase().trackEvent(
                    new LoginRequest(loginProvider),
                    b -> b
            );
        }
    }

    /**
     * Returns null when the JSON cannot form a profile, and that null is passed on to UserManager.
     */
    static UserProfile makeUser(JSONObject json) {
        UserProfile user = null;

        try {
            user = new UserProfile(json);
        } catch (JSONException e) {
            AppLog.verbose("SyncLoginRequest", "SyncLoginRequest.makeUser(): " + e.getMessage());
        }

        return user;
    }

    /**
     * Reads "roles_map" as id-to-name pairs, so {"roles_map":{"3":"Speaker"}} gives one
     * Role("3","Speaker"). A missing map or a non-string value gives an empty list and drops any
     * roles already collected.
     */
    private static List<Role> makeRoles(JSONObject json) {
        List<Role> roles = null;

        try {
            roles = new ArrayList<>();
            JSONObject rolesMap = json.getJSONObject("roles_map");

            for (Iterator iter = rolesMap.keys(); iter.hasNext(); ) {
                String roleId = (String) iter.next();
                String roleName = rolesMap.getString(roleId);
                roles.add(new Role(roleId, roleName));
            }

        } catch (JSONException je) {
            AppLog.verbose("SyncLoginRequest", "SyncLoginRequest.makeRoles(): " + je.getMessage());
            roles = new ArrayList<>();
        }

        return roles;
    }

    /**
     * When offline, onFailure is called at once on the caller's thread, with no request or
     * progress dialog created.
     */
    public static void login(Context context, String username, String password, LoginCallback callback) {
        if (ApiSigning.isNetworkAvailable()) {
            SyncLoginRequest request = new SyncLoginRequest(context, username, password, callback);

            BackgroundExecutor.getInstance().execute(request);
        } else {
            callback.onFailure();
        }
    }

    /**
     * The nested objects user, profile and data must all exist, otherwise nothing is saved.
     * Missing optional fields get defaults: the profile counts as visible unless "profile_visible"
     * is "0", and top_filter becomes -1.
     */
    private static void saveInternalPrefs(JSONObject json, String host) {
        try {
            JSONObject userJson = json.getJSONObject("user");
            JSONObject profileJson = userJson.getJSONObject("profile");
            JSONObject profileData = profileJson.getJSONObject("data");

            String permissions = json.optString("permissions");
            String gameRole = json.optString("game_role");
            boolean displayProfile = profileJson.optBoolean("populated", false);
            String qr = profileData.optString("qr_code");
            String original_serialData = profileData.optString("original_serial");
            boolean attendeeListOptOut = profileData.optString("profile_visible", "1").equals("0");
            int topFilter = profileData.optInt("top_filter", -1);

            String userDataJson = profileData.toString();

            SyncPrefs.setUserFullData(userJson.toString());
            SyncPrefs.putPref("Sync_user_permissions", permissions);
            SyncPrefs.putPref("Sync_user_game_role", gameRole);
            SyncPrefs.putPref("Sync_user_profile_exists", displayProfile);
            SyncPrefs.putPref("top_filter", topFilter);
            SyncPrefs.putPref("pref_qr_code", qr);
            SyncPrefs.putPref("Sync_original_serial", original_serialData);
            SyncPrefs.setUserDataJson(userDataJson);
            SyncPrefs.putPref("Sync_user_attendee_list_opt_out", attendeeListOptOut);

        } catch (JSONException e) {
            AppLog.verbose("SyncLoginRequest", "SyncLoginRequest.saveInternalPrefs(): " + e.getMessage());
        }
    }

    /**
     * Passes the reply's user "ua_tags" array, as a set with duplicates removed, to the tag
     * service under the "ua_tag" group. It is skipped when the push module, the tag service or the
     * array is absent.
     */
    private static void addPushServiceTags(JSONObject json) {
        PushModule pushModule = ProductCore.getInstance().getComponent(PushModule.class);
        if (pushModule == null) {
            return;
        }
        PushTagService tagService = pushModule.getOptionalService();
        if (tagService == null) {
            return;
        }

        try {
            JSONObject userJson = json.optJSONObject("user");
            if (userJson != null) {
                JSONArray twTags = userJson.optJSONArray("ua_tags");
                if (twTags != null) {
                    Set<String> tags = new HashSet<>();
                    for (int i = 0; i < twTags.length(); i++) {
                        tags.add(twTags.getString(i));
                    }

                    tagService.setTags("ua_tag", tags);
                }
            }
        } catch (JSONException e) {
            AppLog.verbose("SyncLoginRequest", "SyncLoginRequest.addPushServiceTags(): " + e.getMessage());
        }
    }

    /**
     * Base login parameters; the push id is added later in buildRequestBody.
     */
    protected Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<>(3);

        params.put("user", username);
        params.put("pass", password);
        params.put("pid", ModelBootstrap.getEventNameOrEmpty());

        return params;
    }

    protected List<Account> getAccounts() {
        return new ArrayList<>();
    }

    /**
     * Passes a null message so showResultAlert picks the default success or failure text, with
     * error code 0.
     */
    protected void reportResult(boolean isSuccess) {
        showResultAlert(isSuccess, null, 0);
    }

    /**
     * Posts to the UI thread, dismisses the progress dialog if it is attached, and shows a
     * snackbar on success or a message dialog through EventBus on failure. It then calls onResult
     * with the error code.
     */
    protected void showResultAlert(final boolean isSuccess, final String message, final int errorCode) {
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress != null && progress.isAdded()) {
                    progress.dismiss();
                }
                String finalMessage = message;

                if (finalMessage == null) {
                    if (isSuccess) {
                        finalMessage = context.getString(StringRes.login_success);
                    } else {
                        finalMessage = SemanticStrings.getLoginDialogFailureDialogMessage();
                    }
                }

                if (isSuccess) {
                    SnackbarBuilder
                            .create()
                            .message(finalMessage)
                            .show();
                } else {
                    Bundle args = new MessageDialogFragment.Builder()
                            .setMessage(finalMessage)
                            .setPositiveButton(StringRes.ok)
                            .build();
                    MessageDialogFragment infoDialog = new MessageDialogFragment();
                    infoDialog.setArguments(args);

                    EventBus.post(new ShowDialogEvent(infoDialog, "alert"));
                }

                callback.onResult(isSuccess, errorCode);
            }
        });
    }

    /**
     * Hook called after a successful save; the base version ignores the JSON and reports success.
     */
    protected void handleResponse(boolean isSuccess, JSONObject json) {
        reportResult(isSuccess);
    }

    /**
     * Used for request failures other than 401. It dismisses progress and calls onFailure on the
     * UI thread.
     */
    protected void notifyFailure() {
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress != null && progress.isAdded()) {
                    progress.dismiss();
                }

                callback.onFailure();
            }
        });
    }

    /**
     * newSync is computed before anything from the reply is stored, so a first login is still seen
     * as new. The reply must hold "user" with a numeric "id", otherwise a JSONException is thrown
     * partway through. A null j skips everything except saving the header.
     */
    void saveSession(JSONObject j, String host, HttpURLConnection con) throws JSONException {
        if (j != null) {
            boolean newSync = !AttendeeApi.getInstance().hasSyncToken();
            ProductCore.getInstance()
                    .getComponent(AppInfoProvider.class)
                    .setAttendeeGroupCode(j.optString("attendee_group_code", ""));

            UserManager userManager = ProductCore.getInstance().getComponent(UserManager.class);
            UserProfile user = makeUser(j);
            List<Account> accounts = getAccounts();
            // The token account is stamped with the current time, added to whatever accounts the
            // subclass supplied.
            accounts.add(new AuthToken(j, System.currentTimeMillis()));
            List<Role> roles = makeRoles(j);

            JSONObject userJson = j.getJSONObject("user");
            long userSerial = userJson.getLong("id");

            // For a user id that already has a session, the profile, accounts and roles are
            // updated separately. Otherwise a single replaceSession call creates the session.
            if (userManager.sessionForSerial(userSerial) != null) {
                userManager.updateProfile(userSerial, user);
                userManager.updateAccounts(userSerial, host, accounts);
                userManager.updateSyncData(userSerial, host, roles);
            } else {
                userManager.replaceSession(userSerial, host, user, roles, accounts);
            }

            addPushServiceTags(j);
            // Permissions are read before and after saveInternalPrefs to decide whether access
            // restrictions need refreshing.
            List<String> oldPermissions = SyncPrefs.getAuthPermissions();
            saveInternalPrefs(j, host);
            List<String> permissions = SyncPrefs.getAuthPermissions();

            if (permissions != oldPermissions) {
                new AccessRestrictionUpdater().update(true);
            }
            setupUserSession(userManager.getSession(), con, newSync);
        }

        // The API key header is saved even when the body was null.
        String authKey = con.getHeaderField("X-Session-Info");
        if (AppUtil.hasText(authKey)) {
            ApiSigning.saveApiKey(authKey);
        }
    }

    @Override
    protected void onComplete(boolean wasSuccessful) {
        // A 401 is shown as an ordinary failed login with a dialog. Other failures only call
        // onFailure, with no message.
        if (!wasSuccessful) {
            int statusCode = getStatusCode();
            if (statusCode == 401) {
                reportResult(false);
            } else {
                notifyFailure();
            }
        }
    }

    @Override
    protected void onResponse(HttpURLConnection conn) throws IOException {
        // If getResponseBody already holds text, the reply is treated as a failure: its "message"
        // or raw text is logged and false is reported. Only an empty value leads to reading and
        // parsing the connection body as a login reply.
        String responseBody = getResponseBody();

        if (TextUtils.isEmpty(responseBody)) {
            responseBody = readResponseBody(conn);
            try {
                JSONObject j = new JSONObject(responseBody);

                // A reply with "error_code" reports failure with that code and saves nothing.
                if (j.has("error_code")) {
                    showResultAlert(false, null, j.getInt("error_code"));
                } else {
                    // username is null for the callback-only constructor, so the stored username
                    // is then left unchanged.
                    if (AppUtil.hasText(username)) {
                        SyncPrefs.putPref("Sync_username", username);
                    }

                    saveSession(j, host, conn);
                    handleResponse(true, j);
                }
            } catch (JSONException je) {
                AppLog.verbose("SyncLoginRequest", "onRead: " + je.getMessage());

                // Malformed JSON, or a JSONException from saveSession such as a missing "user", is
                // reported as a failed login.
                reportResult(false);
            }
        } else {
            try {
                JSONObject jo = new JSONObject(responseBody);

                AppLog.info("SyncLoginRequest", "failed=" + jo.getString("message"));
            } catch (JSONException je) {
                AppLog.verbose("SyncLoginRequest", "Sync.LoginRequest(): " + je.getMessage());

                AppLog.info("SyncLoginRequest", "failed=" + responseBody);
            }

            reportResult(false);
        }
    }

    @Override
    protected boolean prepareRequest(HttpURLConnection conn) throws IOException {
        super.prepareRequest(conn);

        // JSON content type, matching the string that buildRequestBody returns.
        conn.setRequestProperty("Content-Type", "application/json");
        return false;
    }

    @Override
    protected Object buildRequestBody() throws IOException {
        Map<String, Object> params = buildParams();

        PushModule pushModule = ProductCore.getInstance().getComponent(PushModule.class);
        if(pushModule != null) {
            // When a push id exists, it is added under the storage's own label.
            String pushId = pushModule.getStorage().getKey();
            if(pushId != null) {
                params.put(pushModule.getStorage().getLabel(), pushId);
            }
        }

        JSONObject jsonData = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                jsonData.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            AppLog.verboseWithError("SyncLoginRequest", "onWrite", e);
        }

        return jsonData.toString();
    }

    @Override
    public String buildUrl() {
        // TokenRefreshRequest posts to this same endpoint with a token body instead of
        // credentials.
        return ApiEndpoint.live_authenticate.getUrl();
    }

    /**
     * onResult covers answered logins, with error code 0 when none is given. onFailure covers no
     * network and request failures other than 401.
     */
    public interface LoginCallback {
        void onResult(boolean isSuccess, int errorCode);

        void onFailure();
    }
}
