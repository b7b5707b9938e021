/*
 * Callback that receives the current user, or null, for tracking.
 */
package app.analytics2

import app.account.User

internal interface UserPropertyListener {
    fun onUserProperties(user: User?)
}
