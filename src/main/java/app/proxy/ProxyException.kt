package app.proxy

import app.sync.ApiRequest
import com.pritelor.proxy.AlertPresenter
import java.io.IOException

/**
 * Defines a generic client exception for proxy communication issues.
 */
class ProxyException(message: String? = null, cause: Throwable? = null) :
    IOException(message, cause)

/**
 * Shows an alert as a side effect whenever the request's error is a ProxyException; returns null
 * otherwise.
 */
fun ApiRequest.asProxyException(): ProxyException? {
    val exception = this.getRequestError()
    if (exception is ProxyException) {
        AlertPresenter().showAlert()
        return exception
    }
    return null
}

/**
 * The name the favourites sync catches a missing cluster group under.
 */
typealias MissingClusterGroupException = ProxyException
