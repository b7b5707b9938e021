/*
 * Stores LinkedIn credentials and the authorized scope as string and long entries in app
 * preferences, under fixed keys. The preferences object is fetched from the provider on every call
 * rather than held, so each read or write goes to whatever instance the provider returns at that
 * moment.
 */
package integration.linkedin

import app.linkedin2.LinkedInCredentials
import app.ui.details.Preferences

open class LinkedInPreferences(private val preferences: () -> Preferences) {

    companion object Defaults {
        private const val USER_ID = "com.pritelor.integration.linkedin.account.userid"
        private const val TOKEN_ACCESS = "com.pritelor.integration.linkedin.account.token.access"
        private const val TOKEN_REFRESH = "com.pritelor.integration.linkedin.account.token.refresh"
        private const val TOKEN_EXPIRE = "com.pritelor.integration.linkedin.account.token.expire"
        private const val SCOPE = "com.pritelor.integration.linkedin.authorized.scope"
    }

    open fun getAccount(): LinkedInCredentials? {
        val prefs = this.preferences.invoke()
        val userId = prefs.getString(USER_ID, null)
        val accessToken = prefs.getString(TOKEN_ACCESS, null)
        val refreshToken = prefs.getString(TOKEN_REFRESH, null)
        val tokenExpire = prefs.getLong(TOKEN_EXPIRE, 0L)

        // An account counts as stored only when both user id and access token exist. A missing
        // refresh token stays null, and a missing expiry reads as 0.
        return if (userId != null && accessToken != null)
            LinkedInCredentials(userId, accessToken, refreshToken, tokenExpire)
        else
            null
    }

    open fun setAccount(value: LinkedInCredentials?) {
        // Clearing also removes the scope. Saving an account leaves any stored scope unchanged, so
        // scope is written only through setScope.
        if (value == null) {
            val prefs = this.preferences.invoke()
            prefs.remove(USER_ID)
            prefs.remove(TOKEN_ACCESS)
            prefs.remove(TOKEN_REFRESH)
            prefs.remove(TOKEN_EXPIRE)
            prefs.remove(SCOPE)
        } else {
            val prefs = this.preferences.invoke()
            prefs.putString(USER_ID, value.userId)
            prefs.putString(TOKEN_ACCESS, value.accessToken)
            prefs.putString(TOKEN_REFRESH, value.refreshToken)
            prefs.putLong(TOKEN_EXPIRE, value.expiresAt)
        }
    }

    open val scope: String?
        get() {
            val prefs = this.preferences.invoke()
            return prefs.getString(SCOPE, null)
        }

    open fun setScope(scope: String?) {
        val prefs = this.preferences.invoke()
        prefs.putString(SCOPE, scope)
    }
}
