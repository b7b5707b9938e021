/*
 * Logs in through an external single sign-on provider by reusing the SyncLoginRequest request flow
 * with different parameters. start() builds the request and queues it on BackgroundExecutor.
 * buildParams sends the provider id joined with the stored external user id, the stored external
 * token and the event name. getAccounts adds a LinkedAccount built from the stored external token
 * data, and results go straight to the callback with no base-class dialogs.
 */
package app.sync;

import app.account.Account;
import app.account.LinkedAccount;

import com.selbero.azimov.model.ModelBootstrap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalProviderLoginRequest extends SyncLoginRequest {
    private final String externalProviderId;

    private ExternalProviderLoginRequest(String externalProviderId, SyncLoginRequest.LoginCallback callback) {
        super(callback);

        this.externalProviderId = externalProviderId;

        // The provider id is recorded only the first time, so a later login with a different
        // provider leaves the earlier stored id in place.
        if (!SyncPrefs.hasKey("external_provider_id")) {
            SyncPrefs.putPref("external_provider_id", externalProviderId);
        }
    }

    public static void start(
            final String providerName,
            SyncLoginRequest.LoginCallback loginCallback) {

        ExternalProviderLoginRequest request = new ExternalProviderLoginRequest(
                providerName,
                loginCallback);


        BackgroundExecutor.getInstance().execute(request);
    }

    @Override
    protected Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<>();
        String externalToken = SyncPrefs.getPref("external_token", "");

        // Sets the inherited host field, so saveSession later stores the session under the same
        // event name that is sent as "pid".
        this.host = ModelBootstrap.getEventNameOrEmpty();

        // The combined value looks like "prov:::user42", with the user id read through the
        // overridable getExternalUserId.
        params.put("sso_id", externalProviderId + ":::" + getExternalUserId());
        params.put("sso_token", externalToken);
        params.put("pid", host);

        return params;
    }

    @Override
    protected List<Account> getAccounts() {
        // link account
        List<Account> accounts = super.getAccounts();
        String userId = SyncPrefs.getPref("external_user_id", "");
        String token = SyncPrefs.getPref("external_token", "");
        String refreshToken = SyncPrefs.getPref("external_refresh_token", "");
        long expiresTimestamp = (long) SyncPrefs.getPref("external_token_expires", 0L);

        accounts.add(new LinkedAccount(
                externalProviderId,
                userId,
                token,
                refreshToken,
                expiresTimestamp
        ));
        return accounts;
    }

    @Override
    protected void showResultAlert(boolean isSuccess, String message, int errorCode) {
        // The message is ignored, and the callback runs on the calling thread rather than being
        // posted to the UI thread as in the base class.
        callback.onResult(isSuccess, errorCode);
    }

    @Override
    protected void notifyFailure() {
        callback.onFailure();
    }

    protected String getExternalUserId() {
        return SyncPrefs.getPref("external_user_id", "");
    }
}
