/*
 * Forwards user properties to the analytics manager and withholds the user in anonymous mode.
 */
package app.analytics2

import app.account.User
import app.analytics.AnalyticsComponent

internal class UserPropertyTracker(private val analyticsComponent: AnalyticsComponent) : UserPropertyListener {

    override fun onUserProperties(user: User?) {
        val trackedUser = with(analyticsComponent.config) {
            when (isAnonymous) {
                // trackUser is still called in anonymous mode, with null in place of the user.
                true -> null
                false -> user
            }
        }
        analyticsComponent.analyticsManager.trackUser(trackedUser)
    }
}
