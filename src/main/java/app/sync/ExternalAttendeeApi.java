package app.sync;

import android.content.Context;
import android.text.TextUtils;

import app.ui.details.BooleanCallback;
import app.util.AppUtil;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ModelBootstrap;

/**
 * Allows automatic login via a stored external username and password
 */
public abstract class ExternalAttendeeApi extends LoginFragment {

    /**
     * Override in subclasses to perform a login via the given external user credentials
     */
    protected abstract void performExternalLogin(final Context context, final String username, final String password, final LoginCallback callback);

    public interface LoginCallback {

        /**
         * Called when the login has completed
         *
         * @param success - True on success
         * @param userId - User id
         * @param token - Auth token
         */
        void onLoginResult(final Boolean success, final String userId, final String token);
    }

    @Override
    public void clearSavedCredentials() {
        SyncPrefs.removePref("external_password");
        SyncPrefs.removePref("external_username");
    }

    public boolean hasExternalUserId() {
        return SyncPrefs.hasKey("external_user_id");
    }

    @Override
    public boolean hasSyncToken() {
        return super.hasSyncToken() && SyncPrefs.hasKey("external_user_id");
    }

    @Override
    protected void loginWithCredentials(final Context ctx, final String username, final String password, final BooleanCallback callback) {
        final BooleanCallback finalCallback = callback;
        performExternalLogin(ctx, username, password, new LoginCallback() {

            @Override
            public void onLoginResult(final Boolean success, final String userId, final String token) {

                if (success != null && success) {
                    SyncPrefs.putPref("external_username", username);
                    SyncPrefs.putPref("external_password", password);
                    SyncPrefs.putPref("external_user_id", userId);
                    SyncPrefs.putPref("external_token", token);

                    if (TextUtils.isEmpty(ModelBootstrap.getEventNameOrEmpty())) {
                        finalCallback.onResult(Boolean.TRUE);
                    } else {
                        checkAttendeeOptIn(finalCallback);
                    }
                } else {
                    finalCallback.onResult(success);
                }
            }
        });
    }

    /**
     * Perform an auto login with the stored login details
     */
    @Override
    public boolean tryAutoLogin(BooleanCallback callback, boolean force) {
        final boolean hasCredentials = SyncPrefs.hasKey("external_username") && SyncPrefs.hasKey("external_password");
        if (hasCredentials) {
            loginWithCredentials(Controller.getAppContext(),
                    SyncPrefs.getPref("external_username", ""), SyncPrefs.getPref("external_password", ""), callback);
        } else {
            if (callback != null && force) {
                callback.onResult(false);
            }
        }
        return hasCredentials;
    }

    /**
     * The login was successful. But the attendee can have been opted out
     * @param callback - Receives the result
     */
    public void checkAttendeeOptIn(final BooleanCallback callback) {
        // The request answers off the UI thread; the result (the login listeners, the screens) goes to the UI thread.
        ExternalProviderLoginRequest.start(getExternalAuthToken(), new SyncLoginRequest.LoginCallback() {

            @Override
            public void onResult(final boolean success, final int code) {
                // a failure with code 0 counts as success when a login is required
                if (!success && code == 0 && requiresLogin()) {
                    AppUtil.runOnUiThread(() -> callback.onResult(true));
                } else {
                    AppUtil.runOnUiThread(() -> callback.onResult(success));
                }
            }

            @Override
            public void onFailure() {
                AppUtil.runOnUiThread(() -> callback.onResult(requiresLogin()));
            }
        });
    }

    /**
     * Override in subclasses and return the external token needed to call an external sign in
     */
    protected abstract String getExternalAuthToken();

}
