/*
 * Default settings that use the global preference store and read the enabled flag through
 * ClassNameHelper, passing true as the default.
 */
package app.analytics3

import app.res2.ClassNameHelper
import app.ui.details.PreferenceStore
import com.selbero.azimov.model.GlobalPreferences

open class DefaultAnalyticsSettings : AnalyticsSettings {

    override val preferences: PreferenceStore
        get() = GlobalPreferences.getInstance()

    override fun isEnabled(): Boolean {
        return ClassNameHelper.getBoolean("CONFIG_firebase_analytics_enabled", true)
    }
}
