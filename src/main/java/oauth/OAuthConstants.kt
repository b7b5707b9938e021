package oauth

import com.selbero.azimov.R

/**
 * The OAuth log-in's fixed values: the response type asked for when none is set, and the texts of
 * its failure message and loading dialog.
 */
object OAuthConstants {
    const val DEFAULT_RESPONSE_TYPE = "code"
    val LOGIN_FAILED_GENERIC_MSG = R.string.login_failed_generic_msg
    val LOADING_MESSAGE = R.string.loading
}
