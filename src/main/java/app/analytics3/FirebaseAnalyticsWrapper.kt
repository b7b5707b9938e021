/*
 * Thin wrapper that forwards event logging, collection toggling, the user id and user properties
 * to the FirebaseAnalytics instance obtained for the given context. Every member is open, so
 * callers can override the behaviour.
 */
package app.analytics3

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

open class FirebaseAnalyticsWrapper(private val context: Context) {

        private val firebaseAnalytics: FirebaseAnalytics

        init {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        }

        open fun logEvent(eventName: String, eventProperties: Bundle?) {
            firebaseAnalytics.logEvent(eventName, eventProperties)
        }

        open fun setAnalyticsEnabled(enabled: Boolean) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(enabled)
        }

        /**
         * Builds the standard screen_view event by hand; a null name or class is still put into
         * the bundle as a null string entry.
         */
        open fun logScreenView(screenName: String?, screenClass: String?) {
            val bundle = Bundle()
            bundle.putString("screen_name", screenName)
            bundle.putString("screen_class", screenClass)
            firebaseAnalytics.logEvent("screen_view", bundle)
        }

        open fun setUserId(userId: String?) {
            firebaseAnalytics.setUserId(userId)
        }

        open fun setUserProperty(property: String, value: String?) {
            firebaseAnalytics.setUserProperty(property, value)
        }
    }
