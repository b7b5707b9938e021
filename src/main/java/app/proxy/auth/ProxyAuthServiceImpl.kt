/*
 * Implements AuthService over ProxyClient. It builds the request metadata and the API, sends the
 * username and password with the request's version and event code, and maps the HTTP response to a
 * LoginResponse.
 */
package app.proxy.auth

import app.proxy2.ProxyClient
import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody

open class ProxyAuthServiceImpl(
    private val proxyApiServiceProvider: ProxyClient = ProxyClient(),
) : AuthService {
    override suspend fun login(
        username: String,
        password: String
    ): AuthService.LoginResponse {
        val proxyRequest = proxyApiServiceProvider.buildRequest()
        val proxyService = proxyApiServiceProvider.createProxyApi()
        val body = ProxyAuthRequestBody(
            username = username,
            password = password,
        )

        val response = proxyService.authenticate(
            version = proxyRequest.version,
            eventCode = proxyRequest.eventCode,
            body = body,
        )
        // success follows the HTTP status alone. A missing body or data yields an empty id and
        // token, even when success is true.
        return AuthService.LoginResponse(
            success = response.isSuccessful,
            userId = response.body()?.data?.ssoId ?: "",
            userToken = response.body()?.data?.ssoToken ?: "",
        )
    }
}
