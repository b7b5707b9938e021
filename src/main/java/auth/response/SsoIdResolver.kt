/*
 * Reads an SSO id out of verified token claims. The access token is always decoded, and the id
 * token is decoded only when the token is an OidcAccessToken. Configuration decides which token's
 * claim key supplies the id.
 */
package auth.response

import app.okta.OktaConfig
import app.okta.OktaRequest
import com.okta.jwt.JoseException
import oidc.OidcAccessToken
import com.okta.jwt.Jwt
import com.okta.jwt.JwtVerifier
import app.oauth2.AccessToken

/**
 * Extracts SSO Id from the [AccessToken].
 *
 */
open class SsoIdResolver(private val jwtVerifier: JwtVerifier, private val config: OktaConfig) {

    /**
     * Extracts the SSO Id from the [AccessToken].
     */
    @Throws(AuthenticationException::class)
    fun extractSsoId(oktaRequest: OktaRequest, accessToken: AccessToken?): String {
        if(accessToken == null) throw AuthenticationException("Invalid access token")

        // Both tokens are decoded before the config check, so an access token that fails
        // verification aborts the call even when the id comes from the id token.
        val accessTokenClaims = getAccessTokenClaims(accessToken)
        val idTokenClaims = getIdTokenClaims(oktaRequest, accessToken)

        return if (config.isIdTokenSsoEnabled) {
            // Id token mode needs an OIDC token; a plain AccessToken ends here.
            if(idTokenClaims == null) throw AuthenticationException("Invalid id token")
            return idTokenClaims.claims[config.idTokenSsoIdKey] as String?
                    ?: throw AuthenticationException("SSO ID field not found in id token claims.")
        } else {
            return accessTokenClaims.claims[config.accessTokenSsoIdKey] as String?
                    ?: throw AuthenticationException("SSO ID field not found in access token claims.")
        }
    }

    @Throws(AuthenticationException::class)
    protected fun getAccessTokenClaims(accessToken: AccessToken): Jwt  = try {
        jwtVerifier.decodeAccessToken(accessToken.accessToken)
    } catch (exception: JoseException) {
        throw AuthenticationException(cause = exception)
    }

    @Throws(AuthenticationException::class)
    protected fun getIdTokenClaims(oktaRequest: OktaRequest, accessToken: AccessToken): Jwt? = when {
        (accessToken is OidcAccessToken) -> try {
            // The id token is checked against the nonce of the request that started the flow, and
            // any JoseException is rewrapped as an AuthenticationException.
            jwtVerifier.decodeIdToken(accessToken.idToken, oktaRequest.nonce)
        } catch (exception: JoseException) {
            throw AuthenticationException(cause = exception)
        }
        else -> null


    }
}
