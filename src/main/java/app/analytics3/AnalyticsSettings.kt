/*
 * Supplies the preference store and enabled flag that analytics tracking reads.
 */
package app.analytics3

import app.ui.details.PreferenceStore

interface AnalyticsSettings {
    val preferences: PreferenceStore

    fun isEnabled(): Boolean
}
