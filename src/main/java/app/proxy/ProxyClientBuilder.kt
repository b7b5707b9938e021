package app.proxy

import app.http.auth.HttpClients
import app.multievent.MultiEventComponent
import app.extensions.getAppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.pritelor.core.user.UserManager
import okhttp3.OkHttpClient

/**
 * Provides a builder for an OKHttpClient that is configured to send requests to this app's server.
 *
 * @param builder Builder for the [OkHttpClient] for the base configuration.
 */
class ProxyClientBuilder(
    private val builder: OkHttpClient.Builder = OkHttpClient.Builder(),
    private val appInfoProvider: AppInfoProvider = CoreModel.getInstance().getAppComponent(),
    private val userManager: UserManager = CoreModel.getInstance().getAppComponent(),
    private val megComponent: MultiEventComponent = CoreModel.getInstance().getAppComponent(),

    ) {
    private var errorHandlingEnabled = true

    fun build() = run {
        // Order matters: headers are added first, then error mapping; the network-error
        // interceptor is last, closest to the network, so its synthetic responses pass back
        // through ProxyErrorInterceptor.
        HttpClients.ClientBuilder(builder)
            .withApiHeaders(appInfoProvider)
            .withCertificatePins()
            .createOkHttpBuilder()
            .addInterceptor(
                ProxyHeaderInterceptor(appInfoProvider, userManager, megComponent)
            )
            .apply {
                // When disabled, non-2xx responses, including synthetic network-error responses,
                // are returned instead of thrown.
                if (errorHandlingEnabled) addInterceptor(ProxyErrorInterceptor())
            }
            .addInterceptor(ProxyNetworkErrorInterceptor())
            .build()
    }

    /** Disables error handling. */
    fun disableErrorHandling() = apply {
        // Must be called before build(); it has no effect on clients that were already built.
        errorHandlingEnabled = false
    }
}
