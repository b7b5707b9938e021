/*
 * Supplies OAuth settings by looking up a fixed configuration key in each getter. Nothing is
 * cached, so every call repeats its lookup.
 */
package auth.oauth

import app.config.getString
import app.config.getStringOrDefault
import app.res2.requireString
import oauth.OAuthConstants
import org.json.JSONObject

class OAuthConfigImpl : AuthSettings {
    /**
     * No extra parameters are supplied.
     */
    override fun getExtras(): JSONObject? = null

    /**
     * Required values use !!, so a missing key throws NullPointerException here instead of
     * returning null. The client id and both endpoints follow the same rule.
     */
    override fun getBaseUrl(): String {
        return getString("AUTH_oauth_base_url")!!
    }

    /**
     * Passes the shared default response type for use when the key has no value.
     */
    override fun getResponseType(): String? {
        return getStringOrDefault("AUTH_oauth_response_type", OAuthConstants.DEFAULT_RESPONSE_TYPE)
    }

    override fun getClientId(): String {
        return getString("AUTH_oauth_client_id")!!
    }

    override fun getCallbackUrl(): String? {
        return getString("AUTH_oauth_callback_url")
    }

    override fun getAuthorizeEndpoint(): String {
        return getString("AUTH_oauth_authorize_endpoint")!!
    }

    override fun getAccessTokenEndpoint(): String {
        return getString("AUTH_oauth_access_token_endpoint")!!
    }

    /**
     * Falls back to the generic login-failed message.
     */
    override fun getLoginErrorMessage(): String {
        return requireString("SEMANTICS_oauth_login_error_message", OAuthConstants.LOGIN_FAILED_GENERIC_MSG)
    }

    override fun getClientSecret(): String? {
        return getString("AUTH_oauth_client_secret")

    }

    override fun scope(): String? {
        return getString("AUTH_oauth_scope")
    }

    override fun getLoginCancelUrl(): String? {
        return getString("AUTH_login_cancel_url")
    }
}
