/*
 * Reads the surveys base URL and sync switch from app config on each access, falling back to a
 * bundled string and to true.
 */
package app.consts

import android.content.Context
import app.config.AppConfig

open class SurveysConfigReader(private val context: Context) : Selectable {
    override val label: String
        get() = AppConfig.getString("CONFIG_surveys_base_url") ?: context.getString(R.string.surveys_base_url)

    override val isEnabled: Boolean
        get() = AppConfig.getBoolean("CONFIG_surveys_sync_enabled", true)
}
