package account

import app.account.authTokenOf
import com.pritelor.core.user.AuthToken
import com.pritelor.core.user.UserManager

object AccountUtils {
    /** The token of the signed-in user's event account, or null without one. */
    @JvmStatic
    fun getAuthToken(userManager: UserManager): AuthToken? = userManager.authTokenOf()
}
