package app.proxy

import android.content.Context
import android.net.Uri
import app.api.ApiEndpoint
import app.extensions.getAppComponent
import config.FavoritesConfig
import app.multievent.MultiEventComponent
import app.sync.ApiRequest
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.pritelor.core.user.UserManager
import com.selbero.azimov.Controller

/**
 * Used to help create [ApiRequest] layer classes with proper client configuration.
 *
 * Uses client configuration provided by [config] and factory configuration provided by the factory
 * itself.
 *
 * Produces the following URI scheme:
 *
 * Base URL: https://example.com
 * Config API Path: proxy
 * Endpoint method: activity
 * Config API Version (overrides the provided version): v3
 * Resource (if provided): 90000
 *
 * URI = https://example.com/[apiPath]/[endpoint]/[apiVersion]/[resource]
 */
class ProxyRequestFactory(
    private val config: FavoritesConfig,
    private val context: Context = Controller.getAppContext(),
    private val appInfoProvider: AppInfoProvider = CoreModel.getInstance().getAppComponent(),
    private val userManager: UserManager = CoreModel.getInstance().getAppComponent(),
    private val megComponent: MultiEventComponent = CoreModel.getInstance().getAppComponent()
) {

    /**
     * Creates request object defined by client configuration for a specific endpoint.
     *
     * @param endpoint Defines a specific endpoint new request being configured.
     */
    fun createRequest(endpoint: ApiEndpoint): ApiRequest {
        // The app id is passed as the default version; buildUrl uses it only when the config gives
        // no API version.
        val version = appInfoProvider.appInfo.id.orEmpty()
        return ProxyRequest(
            context,
            buildUrl(endpoint, version),
            ProxyHeaderInterceptor(appInfoProvider, userManager, megComponent)
        ).apply {
            // A second ProxyHeaderInterceptor computes headers now, so each header map gets its
            // own UUID and HMAC; getHeaders may throw ProxyException if no cluster group is found.
            ProxyHeaderInterceptor(appInfoProvider, userManager, megComponent)
                .getHeaders()
                .forEach { withHeader(it.key, it.value) }
        }
    }

    /**
     * Builds a proxy request URL with the provided parameters.
     *
     * @param endpoint API endpoint e.g activity.
     * @param version Default API version e.g v5
     * @param resource Optional API resource e.g 90000
     */
    fun buildUrl(
        endpoint: ApiEndpoint, version: String, resource: String? = null
    ): String {
        val urlBase = config.baseUrl
        // A null or empty base URL yields an empty string instead of a partial URI, so callers
        // must handle "".
        if (urlBase.isNullOrEmpty()) return ""

        val apiPath = config.apiPath
        // A configured API version wins; null or empty falls back to version, e.g. config "v3"
        // over "v5" gives ".../proxy/activity/v3".
        val apiVersion = config.version?.takeIf { it.isNotEmpty() } ?: version
        val uriBuilder =
            Uri.parse(urlBase)
                .buildUpon()
                .appendPath(apiPath)
                .appendPath(endpoint.method)
                .appendPath(apiVersion)
        // The resource segment is appended only when non-empty, e.g. "90000" gives ".../v3/90000".
        if (!resource.isNullOrEmpty()) uriBuilder.appendPath(resource)
        return uriBuilder.build().toString()
    }
}
