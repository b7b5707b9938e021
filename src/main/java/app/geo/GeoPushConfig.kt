/*
 * Supplies the geo push settings PushConfigBase asks for, reading each from app config with a
 * built-in default such as 180 seconds or a distance of 150.
 */
package app.geo

import com.selbero.azimov.Controller
import app.res2.ClassNameHelper
import app.res2.requireString
import com.selbero.azimov.R
import push.PushConfigBase
import java.util.Locale

class GeoPushConfig : PushConfigBase() {
    override fun minSeconds(): Long {
        return ClassNameHelper.getLong("CONFIG_urban_airship_geo_push_min_seconds", 180L)
    }

    override fun minDistance(): Float {
        return ClassNameHelper.getFloat("CONFIG_urban_airship_geo_push_min_distance", 150f)
    }

    override fun accuracy(): String {
        // Lowercased with the default locale, so a configured "Balanced" reads as "balanced".
        return requireString("CONFIG_urban_airship_geo_push_accuracy", "balanced").lowercase(Locale.getDefault())
    }

    /**
     * True only when both the app secret and the app key strings are non-blank.
     */
    override fun hasPushCredentials(): Boolean {
        val context = Controller.getAppContext()
        return context.getString(R.string.push_notification_app_secret).isNotBlank() &&
                context.getString(R.string.push_notification_app_key).isNotBlank()
    }

    override fun isEnabled(): Boolean {
        return ClassNameHelper.getBoolean("CONFIG_urban_airship_geo_push_enabled", false)
    }
}
