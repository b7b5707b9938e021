package app.account

import com.pritelor.core.user.AuthToken
import com.pritelor.core.user.UserManager

/**
 * The session look-ups of UserInfoProvider.kt under the names their Java callers use.
 */
object AccountHelper {
    @JvmStatic
    fun getProfile(userManager: UserManager): UserProfile? = userManager.statusOf()

    @JvmStatic
    fun currentAuthToken(userManager: UserManager): AuthToken? = userManager.firstEntryOf()

    @JvmStatic
    fun getAuthToken(session: User?): AuthToken? = session.firstEntryIn()
}

object AccountTokens {
    @JvmStatic
    fun tokenFor(userManager: UserManager): AuthToken? = userManager.firstEntryOf()
}

object UserInfoProvider {
    @JvmStatic
    fun getProfile(userManager: UserManager): UserProfile? = userManager.statusOf()
}

object UserProfileLookup {
    @JvmStatic
    fun getProfileFor(userManager: UserManager): UserProfile? = userManager.statusOf()
}

object UserProfileUtil {
    @JvmStatic
    fun getProfile(userManager: UserManager): UserProfile? = userManager.statusOf()
}

fun getAccount(session: User?): AuthToken? = session.firstEntryIn()

fun getAuthToken(userManager: UserManager): AuthToken? = userManager.firstEntryOf()
