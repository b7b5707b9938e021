/*
 * Builds the request descriptor and the Retrofit services used to reach the proxy endpoint. The
 * OkHttp client and the DefaultErrorResponseParser wrapper are each built lazily, at most once per
 * instance. createRetrofit reads httpClient, so the first Retrofit build also creates the HTTP
 * client. The external user id and token are read from SyncPrefs on every access and are never
 * cached.
 */
package app.proxy2

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import config.FavoritesConfig
import app.extensions.getAppComponent2
import app.proxy.ProxyClientBuilder
import retrofit2.converter.moshi.MoshiConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import app.sync.SyncPrefs

open class ProxyClient(
    private val proxyConfig: FavoritesConfig = FavoritesConfig(),
    private val appInfoProvider: AppInfoProvider = CoreModel.getInstance().getAppComponent2(AppInfoProvider::class),
    private val authenticated: Boolean = false,
) {
    /**
     * Built once on first use; when authenticated is set the builder's error handling is turned off.
     */
    private val httpClientLazy = lazy {
        val builder = ProxyClientBuilder()
        (if (authenticated) builder.disableErrorHandling() else builder).build()
    }
    /**
     * Wraps whatever createRetrofit returns, so a subclass override of createRetrofit also changes
     * proxyService.
     */
    private val proxyServiceLazy = lazy {
        DefaultErrorResponseParser(createRetrofit())
    }

    /**
     * If the configured version is null it becomes "". If the configured event code is null or "",
     * the app's event code is used instead: config "" with app "A1" gives "A1". Only a null app
     * event code throws.
     */
    open fun buildRequest(): ProxyApiConfigInfo {
        val version = proxyConfig.version.orEmpty()
        // A non-empty configured event code wins over the app's own one.
        val eventCode = proxyConfig.eventCode?.takeIf { customEventCode ->
            customEventCode.isNotEmpty()
        } ?: appInfoProvider.appInfo.eventCode ?: throw ProxyException("eventCode is empty")
        return ProxyApiConfigInfo(
            version = version,
            eventCode = eventCode,
            ssoId = externalUserId,
            ssoToken = externalToken,
        )
    }

    open val proxyService: RegistrationApi get() = proxyServiceLazy.value

    protected open val httpClient: OkHttpClient get() = httpClientLazy.value

    /**
     * Any read with nothing stored gives the "" default, and the cast fails if a non-String value
     * is stored.
     */
    protected open val externalUserId: String get() = SyncPrefs.getPref(USER_ID, "") as String

    protected open val externalToken: String get() = SyncPrefs.getPref(USER_TOKEN, "") as String

    /**
     * Both the id and the token must be non-empty strings.
     */
    open val hasCredentials: Boolean
        get() = externalUserId.isNotEmpty() && externalToken.isNotEmpty()

    protected open fun createRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(httpClient)
            .baseUrl(proxyConfig.baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    /**
     * Makes a new Retrofit on each call, unlike proxyService, which reuses one instance.
     */
    open fun createProxyApi(): ProxyService {
        return createRetrofit().create(ProxyService::class.java)
    }

    companion object {
        private const val USER_ID = "external_user_id"
        private const val USER_TOKEN = "external_token"
    }
}
