/*
 * Supplies the LinkedIn sign-in settings: key, secret and error message come from named lookups,
 * the scopes come from the injected scopes object, and the success URL is fixed. Every getter is
 * open, so subclasses can override each one.
 */
package app.auth

import app.res2.requireString
import integration.linkedin.LinkedInScopes
import linkedin.R
import app.res2.ClassNameHelper

open class LinkedInAuthConfig(private val config: LinkedInScopes) {
    /**
     * A missing key becomes an empty string, while a missing secret stays null.
     */
    open fun getApiKey(): String = ClassNameHelper.getString("AUTH_linkedin_key") ?: ""
    open fun getApiSecret(): String? = ClassNameHelper.getString("AUTH_linkedin_secret")
    open fun getLoginErrorMessage(): String = requireString("SEMANTICS_linkedin_login_error_message", R.string.login_failed_generic_msg)
    /**
     * The scopes are taken from the scopes setting as it stands.
     */
    open fun getScopes(): String = config.scopes
    open fun getSuccessUrl(): String = "https://app.example/success"
}
