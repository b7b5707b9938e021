/*
 * Adds the four proxy headers to each request, either as an OkHttp interceptor or through
 * getHeaders when a caller copies them onto a request itself. Each getHeaders call draws a fresh
 * UUID, signs it with the app id, reads the user id from the current auth token and resolves the
 * cluster group. When the app info has no cluster group, events are loaded on the calling thread
 * first.
 */
package app.proxy

import app.account.AccountHelper
import app.clusterapi.EventResult
import app.multievent.MultiEventComponent
import app.util.AppLog
import app.util.ValueUtil
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.UserManager
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.UUID

/**
 * Manage headers required for a proxy request.
 *
 * @param appInfoProvider Interface for fetching details about the app.
 */
class ProxyHeaderInterceptor(
    private val appInfoProvider: AppInfoProvider,
    private val userManager: UserManager,
    private val megComponent: MultiEventComponent,
    /**
     * Provider for an instance of UUID string. Defaults to generating a random UUID.
     */
    private val uuidProvider: () -> String = { UUID.randomUUID().toString() }
) : Interceptor, ApiRequestInterceptor {
    /**
     * Computes the HMAC for the provided values.
     */
    private fun computeHmac(uuid: String, appId: String): String {
        var hmac = ""
        try {
            // The signed text joins the UUID and app id with a colon, so uuid "abc" and app id
            // "42" sign "abc:42".
            hmac = ValueUtil.hmac("<proxy-hmac-key>", "$uuid:$appId", "HmacSHA256")
        } catch (e: NoSuchAlgorithmException) {
            AppLog.verbose("ProxyHeaderInterceptor", "Error generating HMAC key: ${e.message}")
        } catch (e: InvalidKeyException) {
            AppLog.verbose("ProxyHeaderInterceptor", "Error generating HMAC key: ${e.message}")
        }

        // After either caught exception the authorization header goes out with an empty value
        // instead of failing the request.
        return hmac
    }

    /**
     * Get the cluster group for the current app instance.
     */
    @Throws(ProxyException::class)
    private fun getClusterGroup(): String {
        var clusterGroup = appInfoProvider.appInfo.clusterGroup
        // Only a null or empty group starts the blocking event load; a stored group returns at
        // once.
        if (clusterGroup.isNullOrEmpty()) {
            // Load the current event, falling back to the event result, and read the cluster
            // group again if either of them is available.
            val hasCurrentEvent = megComponent.createFilter()
                .getEventById(appInfoProvider.appInfo.eventCode.orEmpty())
                .toSingle()
                .map { true }
                .onErrorResumeNext { throwable ->
                    return@onErrorResumeNext megComponent.createFilter().refreshEventsWithEventRepositoryResult()
                        .map {
                            // A refresh that ends in any non-Success result, or fails, counts as
                            // no event, so the group stays empty.
                            it is EventResult.Success
                        }.onErrorReturnItem(false)
                }
                .toFuture()
                .get()

            // Reading appInfo again picks up any group the load stored; without an event the old
            // empty value is kept.
            if (hasCurrentEvent) clusterGroup = appInfoProvider.appInfo.clusterGroup
        }

        if (clusterGroup.isNullOrEmpty()) {
            // ProxyException is an IOException, so when thrown from intercept it reaches the
            // caller of the OkHttp call and nothing is sent.
            throw ProxyException()
        }

        return clusterGroup
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()

        // addHeader appends, so a same-named header already on the request stays next to the new
        // one.
        getHeaders().forEach { header ->
            requestBuilder.addHeader(header.key, header.value)
        }

        return chain.proceed(requestBuilder.build())
    }

    @Throws(ProxyException::class)
    fun getHeaders(): Map<String, String> {
        val uuid = uuidProvider()
        val appId = appInfoProvider.appInfo.id.orEmpty()
        val userId = AccountHelper.currentAuthToken(userManager)?.userId
        val clusterGroup = getClusterGroup()
        val authorization = computeHmac(uuid, appId)

        return mapOf(
            KEY_UUID to uuid,
            KEY_EVENTBASE_AUTHORIZATION to authorization,
            KEY_EVENTBASE_AUTH_TOKEN to "Bearer $userId",
            CLUSTER_GROUP_HEADER_NAME to clusterGroup,
        )
    }

    companion object {
        private const val KEY_UUID = "X-UUID"
        private const val KEY_EVENTBASE_AUTHORIZATION = "X-EB-Authorization"
        private const val KEY_EVENTBASE_AUTH_TOKEN = "X-EB-Token"
        private const val CLUSTER_GROUP_HEADER_NAME = "X-EB-cluster-group"
    }
}
