package app.proxy

import okhttp3.HttpUrl
import okhttp3.Response
import java.io.IOException

/**
 * Provides additional details on errors received when accessing a proxy.
 */
data class ProxyHttpErrorException(
    val requestUrl: HttpUrl,
    val errorCode: String,
    val writeMethod: String,
    val fallbackErrorMessage: String,
    val response: Response
) : IOException()
