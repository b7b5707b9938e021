/*
 * Extension helpers that read the current session, giving the first account of type AuthToken or
 * the profile, and null when anything along the way is missing.
 */
package app.account

import com.pritelor.core.user.AuthToken
import com.pritelor.core.user.UserManager

internal fun UserManager.authTokenOf(): AuthToken? {
  return session?.accounts?.filterIsInstance(AuthToken::class.java)?.firstOrNull()
}

internal fun UserManager.profileOf(): UserProfile? {
  return session?.profile
}

internal fun User?.authTokenIn(): AuthToken? {
  return this?.accounts?.filterIsInstance(AuthToken::class.java)?.firstOrNull()
}
