package app.okta

import app.oauth2.AccessToken
import app.oauth2.TokenException
import com.github.scribejava.apis.openid.OpenIdOAuth2AccessToken
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.model.OAuth2AccessTokenErrorResponse
import com.github.scribejava.core.oauth.AccessTokenRequestParams
import com.github.scribejava.core.oauth.OAuth20Service
import oidc.OidcAccessToken

/**
 * Trades the code that the provider sent back for the sign-in's tokens at the token endpoint, with
 * the request's PKCE verifier when it has one (a blocking call: run it off the main thread). The
 * endpoint's refusal is a [TokenException].
 */
@Throws(TokenException::class)
fun TokenRequestCoroutine(service: OAuth20Service, code: String, request: OktaRequest): AccessToken {
    val params = AccessTokenRequestParams.create(code).pkceCodeVerifier(request.pkce?.codeVerifier)
    return try {
        service.getAccessToken(params).toAccessToken()
    } catch (e: OAuth2AccessTokenErrorResponse) {
        val error = TokenException.ErrorCode.values().firstOrNull { it.name == e.error?.errorString }
        throw TokenException(error, e.errorDescription, e.errorUri, e.response.body)
    }
}

/** The project's token for scribejava's; an OpenID one, with its id token, is an [OidcAccessToken]. */
fun OAuth2AccessToken.toAccessToken(): AccessToken =
    if (this is OpenIdOAuth2AccessToken) OidcAccessToken(accessToken, refreshToken, expiresIn, scope, tokenType, openIdToken, rawResponse)
    else AccessToken(accessToken, refreshToken, expiresIn, scope, tokenType, rawResponse)
