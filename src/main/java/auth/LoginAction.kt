package auth

import app.ui.details.BooleanCallback

/**
 * The profile card's log-in request; the card refreshes on the login event, so the result itself
 * needs no handling.
 */
class LoginAction : BooleanCallback {
    override fun onResult(result: Boolean?) {}
}
