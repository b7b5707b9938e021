package app.okta

import android.content.Context
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import auth.oauth.AuthSettings
import auth.oauth.OAuthConfigImpl
import com.github.scribejava.core.model.OAuth2AccessTokenErrorResponse
import org.json.JSONObject
import app.sync.AttendeeApi
import app.sync.SyncPrefs
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * A service which refreshes the remote authorization, if needed.
 */
open class OktaRefreshService(context: Context, private val attendeeApi: OktaAttendeeApi)  {
    private val settings: AuthSettings = OAuthConfigImpl()
    /**
     * A new random UUID is passed on each construction, so every OktaRefreshService instance gets
     * its own value for that argument.
     */
    private val authClient = OktaAuthService(OktaService(getSettings()), getSettings().getClientId(), getSettings().getClientSecret(),
        getSettings().getCallbackUrl(), getSettings().scope(), UUID.randomUUID().toString(),
        getSettings().getResponseType(), null, null, null)

    /**
     * Returns the attendee API instance
     */
    fun getAttendeeApi() : OktaAttendeeApi {
        return attendeeApi
    }

    /**
     * Returns the authentication client used to auth with the API
     */
    protected open fun getAuthClient() : OktaAuthService {
        return authClient
    }

    /**
     * Returns the current settings used to configure the refresh
     */
    protected open fun getSettings(): AuthSettings {
        return settings
    }

    /**
     * Checks whether we need to refresh the remote authorization
     */
    protected open fun needsRefresh(): Boolean
    {
        val conference = AttendeeApi.getInstance()
        // Without a sync token there is no session to renew, so no refresh is attempted.
        if (!conference.hasSyncToken())
        {
            return false
        }

        // A missing expiry defaults to 0, which is always in the past, so a stored sync token
        // without an expiry counts as expired.
        val expiration : Long = SyncPrefs.getPref("external_token_expires", 0L)
        return expiration <= System.currentTimeMillis()
    }

    /**
     * Refreshes the external authorization using the stored refresh token.
     */
    protected open fun refreshAuth(h: (Boolean?) -> Unit)
    {
        try {
            // With no stored refresh token scribejava refuses the refresh before sending it; an
            // error response of the token endpoint is caught below and logs the user out.
            val refresh : String = SyncPrefs.getPref("external_refresh_token", "")

            val refreshResponse = getAuthClient().refreshAccessToken(refresh)
            val idToken = JSONObject(refreshResponse.rawResponse).getString("id_token")
            getAttendeeApi().saveTokens(null, refreshResponse.toAccessToken())
            // Tokens are saved before the id-token login, so they stay stored even if that login
            // fails and triggers logout.
            getAttendeeApi().authorizeInProxyAPI("", idToken, {
                if (it != true) {
                    getAttendeeApi().logout()
                }
                h.invoke(it)
            })
        } catch(e : OAuth2AccessTokenErrorResponse) {
            attendeeApi.logout()
            h.invoke(false)
        }
    }

    /**
     * A synchronized method to refresh auth tokens, which ensures only one refresh runs at a time.
     */
    suspend fun synchronizedRefresh(force: Boolean) {
        // The mutex lives in the companion object, so refreshes are serialized across all
        // instances; waiting callers re-check needsRefresh after the lock is released.
        refreshMutex.withLock {
            if(force || needsRefresh()) {
                // The callback result is ignored and true is always resumed, so callers cannot
                // tell success from failure here.
                suspendCoroutine<Boolean> { cont ->
                    refreshAuth { cont.resume(true) }
                }
            }
        }
    }

    companion object {
        /**
         * Refresh lock mutex
         */
        private val refreshMutex = Mutex()
    }

}
