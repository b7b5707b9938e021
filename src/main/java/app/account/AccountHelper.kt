/*
 * Wraps three extension lookups as Java-callable entry points: profileOf and authTokenOf on a
 * UserManager, and authTokenIn on a possibly null User. Several objects and the two top-level
 * functions expose the same calls under different names, and each one delegates directly with no
 * extra logic.
 */
package app.account

import com.pritelor.core.user.AuthToken
import com.pritelor.core.user.UserManager

/**
 * The session look-ups of UserInfoProvider.kt under the names their Java callers use.
 */
object AccountHelper {
    @JvmStatic
    fun getProfile(userManager: UserManager): UserProfile? = userManager.profileOf()

    @JvmStatic
    fun currentAuthToken(userManager: UserManager): AuthToken? = userManager.authTokenOf()

    /**
     * Takes a nullable session, so authTokenIn must accept a null receiver.
     */
    @JvmStatic
    fun getAuthToken(session: User?): AuthToken? = session.authTokenIn()
}

object AccountTokens {
    @JvmStatic
    fun tokenFor(userManager: UserManager): AuthToken? = userManager.authTokenOf()
}

object UserInfoProvider {
    @JvmStatic
    fun getProfile(userManager: UserManager): UserProfile? = userManager.profileOf()
}

object UserProfileLookup {
    @JvmStatic
    fun getProfileFor(userManager: UserManager): UserProfile? = userManager.profileOf()
}

object UserProfileUtil {
    @JvmStatic
    fun getProfile(userManager: UserManager): UserProfile? = userManager.profileOf()
}

fun getAccount(session: User?): AuthToken? = session.authTokenIn()

fun getAuthToken(userManager: UserManager): AuthToken? = userManager.authTokenOf()
