package app.okta

import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.httpclient.HttpClient
import com.github.scribejava.core.httpclient.HttpClientConfig
import com.github.scribejava.core.oauth.AuthorizationUrlBuilder
import com.github.scribejava.core.oauth.OAuth20Service

/**
 * The Okta sign-in's OAuth 2 service: scribejava's [OAuth20Service] that keeps the sign-in's
 * [state] and sends it with each authorization URL it builds; the provider hands it back with the
 * code.
 */
class OktaAuthService(
    api: DefaultApi20,
    apiKey: String?,
    apiSecret: String?,
    callback: String?,
    scope: String?,
    val state: String,
    responseType: String?,
    userAgent: String?,
    httpClientConfig: HttpClientConfig?,
    httpClient: HttpClient?
) : OAuth20Service(api, apiKey, apiSecret, callback, scope, responseType, null, userAgent, httpClientConfig, httpClient) {

    override fun createAuthorizationUrlBuilder(): AuthorizationUrlBuilder = super.createAuthorizationUrlBuilder().state(state)
}
