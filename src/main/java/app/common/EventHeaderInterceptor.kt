/*
 * Adds the event code and cluster group headers to every outgoing request, sending an empty string
 * when either value is null.
 */
package app.common

import com.pritelor.core.model.AppInfoProvider
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class EventHeaderInterceptor(private val appInfoProvider: AppInfoProvider) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // appInfo is read on each request rather than once at construction.
        val appInfo = appInfoProvider.appInfo

        return chain.proceed(chain.request().newBuilder()
                .addHeader("X-EB-event-code", appInfo.eventCode ?: "")
                .addHeader("X-EB-cluster-group", appInfo.clusterGroup ?: "")
                .build())
    }

    companion object {
    }
}
