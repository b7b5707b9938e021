/*
 * Assembles OkHttp clients through a fluent builder whose methods each add an interceptor,
 * authenticator, cache or certificate pinner to one shared OkHttpClient.Builder and return the
 * same ClientBuilder for chaining. Interceptors run in the order their methods are called, so the
 * call order decides which one sees a request first. build() and createOkHttpBuilder() also attach
 * the background executor's connection pool, and JSON_MEDIA_TYPE is reused for request bodies such
 * as the token refresh body.
 */
package app.http.auth

import android.content.Context
import app.api.ApiEndpoint
import app.extensions.defaultInstance
import app.extensions.getAppComponent
import app.network.pinning.PinningRegistry
import app.sync.BackgroundExecutor
import app.sync.UserDataResponder
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.DebugSettings
import com.pritelor.core.user.UserManager
import java.io.File
import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

object HttpClients {
    class ClientBuilder(private val okBuilder: OkHttpClient.Builder = OkHttpClient.Builder()) {

        fun withAccessToken(userManager: UserManager) = apply {
            okBuilder.addInterceptor(AccessTokenInterceptor(userManager))
        }

        fun withApiHeaders(
                appInfoProvider: AppInfoProvider,
                onlyEventbaseHosts: Boolean = false) = apply {
            okBuilder.addInterceptor(ApiHeaderInterceptor(appInfoProvider, onlyEventbaseHosts))
        }

        fun withTokenAuthenticator(userManager: UserManager) = apply {
            okBuilder.authenticator(TokenAuthenticator(userManager))
        }

        fun build() = createOkHttpBuilder().build()

        /**
         * Returns the underlying builder itself, so later changes to it still affect this
         * ClientBuilder.
         */
        fun createOkHttpBuilder() = okBuilder.connectionPool(BackgroundExecutor.instance.pool)

        fun withHttpCache(context: Context) = apply {
            // limit cache to 24 MiB
            val httpCacheDirectory = File(context.cacheDir, "http_cache/")
            val cache = Cache(httpCacheDirectory, 24 * 1024 * 1024)
            okBuilder.cache(cache)
        }

        fun withDefaultCertificatePins() = withCertificatePins()

        // Pins come from the PinningRegistry; skipped when SSL pinning is disabled in debug settings
        fun withCertificatePins(pinBuilder: CertificatePinner.Builder = CertificatePinner.Builder()): ClientBuilder {
            if (!DebugSettings.getInstance().debugDisableSslPinning) {
                val pinningRegistry = defaultInstance().getAppComponent(PinningRegistry::class)
                for (pin in pinningRegistry.pins) {
                    // The hashes array is spread into the vararg, and OkHttp requires each pin to
                    // carry its algorithm prefix such as "sha256/".
                    pinBuilder.add(pin.hostname, *pin.sha256Hashes)
                }
                // When pinning is disabled no pinner is set, and the passed builder goes unused.
                okBuilder.certificatePinner(pinBuilder.build())
            }
            return this
        }

        fun withHttpsRedirect() = apply {
            okBuilder.addInterceptor(HttpsRedirectInterceptor())
        }

        fun withRefreshToken(
                userManager: UserManager,
                appInfoProvider: AppInfoProvider,
                baseUrl: String = ApiEndpoint.getBaseUrl(),
                saveProfileCompat: UserDataResponder = UserDataResponder()
        ) = apply {
            // The refresh interceptor gets its own AccessTokenInterceptor, used to resend a
            // request after a 401, separate from any added by withAccessToken.
            okBuilder.addInterceptor(RefreshTokenInterceptor(
                    userManager,
                    appInfoProvider,
                    AccessTokenInterceptor(userManager),
                    baseUrl,
                    saveProfileCompat))
        }
    }

    @JvmField
    val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
}
