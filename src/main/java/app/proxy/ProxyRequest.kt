/*
 * Builds an ApiRequest for a proxy URI with the app's AppInfoProvider, holding a header
 * interceptor and an error that getRequestError reads.
 */
package app.proxy

import android.content.Context
import app.extensions.getAppComponent
import app.sync.ApiRequest
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel

/**
 * Extended ApiRequest with additional proxy headers.
 *
 * @param context Application context.
 */
class ProxyRequest(context: Context, uri: String, apiRequestInterceptor: ApiRequestInterceptor) :
    ApiRequest(
        context,
        uri,
        CoreModel.getInstance().getAppComponent<AppInfoProvider>()
    ) {

    private val interceptor = apiRequestInterceptor
    private var error: Exception? = null



     fun getError(): Exception? = error

}

fun ApiRequest.getRequestError(): Exception? {
    // Any other ApiRequest yields null, so asProxyException only sees errors held by a
    // ProxyRequest.
    return if (this is ProxyRequest) this.getError() else null
}
