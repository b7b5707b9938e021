package oidc

import app.oauth2.AccessToken

/**
 * An OpenID Connect access token: the OAuth access token with the ID token issued beside it.
 */
class OidcAccessToken(
    accessToken: String,
    refreshToken: String?,
    expiresIn: Int?,
    scope: String?,
    tokenType: String?,
    val idToken: String,
    rawResponse: String?
) : AccessToken(accessToken, refreshToken, expiresIn, scope, tokenType, rawResponse)
