/*
 * Resolves the theming service base URL from a configuration entry, falling back to a string
 * resource when that entry is null.
 */
package app.theming

import android.content.Context
import app.res2.ClassNameHelper
import app.res2.StringRes

class ThemingServiceUrl(private val context:Context) {
    fun getBaseUrl(): String {
        var baseUrl = ClassNameHelper.getString("CONFIG_theming_service_base_url") // check configuration
        if (baseUrl == null) { // check in strings.xml
            baseUrl = context.getString(StringRes.theming_service_base_url)
        }

        return baseUrl
    }
}
