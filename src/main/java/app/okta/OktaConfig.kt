/*
 * Reads the Okta sign-in's settings on demand: each property is a getter that looks its key up
 * again on every access, so nothing is cached and a changed setting shows at the next read. Flags
 * and texts fall back to fixed defaults when their key gives nothing, and ConfigFactory hands out
 * a fresh instance that holds no state of its own.
 */
package app.okta

import app.config.getString
import app.config.getStringOrDefault
import app.res2.ClassNameHelper
import app.res2.StringRes
import app.res2.requireString
import oauth.OAuthConstants

/**
 * The Okta sign-in's own settings, read from the event's settings (`AUTH_okta_*`, and the
 * `SEMANTICS_okta_invalid_login_*` texts of its failure dialog) beside the provider's `AUTH_oauth_*`
 * ones (OAuthConfigImpl).
 */
class OktaConfig {
    val jwtAudience: String? get() = getString("AUTH_okta_jwt_audience")

    /**
     * PKCE is on unless the setting turns it off, while sign-in in an external browser is off
     * unless the setting turns it on.
     */
    val isPkceEnabled: Boolean get() = ClassNameHelper.getBoolean("AUTH_okta_pkce_enabled", true)

    val b2cPolicy: String? get() = getString("AUTH_okta_b2c_policy")

    val isLoginWithExternalBrowser: Boolean get() = ClassNameHelper.getBoolean("AUTH_okta_login_with_external_browser", false)

    val invalidLoginTitle: String get() = requireString("SEMANTICS_okta_invalid_login_title", StringRes.errorLabel)

    val invalidLoginMessage: String get() = requireString("SEMANTICS_okta_invalid_login_message", OAuthConstants.LOGIN_FAILED_GENERIC_MSG)

    val invalidLoginButton: String get() = requireString("SEMANTICS_okta_invalid_login_button", StringRes.ok)

    val isIdTokenSsoEnabled: Boolean get() = ClassNameHelper.getBoolean("AUTH_okta_id_token_sso_enabled", true)

    /**
     * Both SSO id keys fall back to "sub".
     */
    val idTokenSsoIdKey: String get() = getStringOrDefault("AUTH_okta_id_token_sso_id_key", "sub")

    val accessTokenSsoIdKey: String get() = getStringOrDefault("AUTH_okta_access_token_sso_id_key", "sub")
}

object ConfigFactory {
    fun create(): OktaConfig = OktaConfig()
}
