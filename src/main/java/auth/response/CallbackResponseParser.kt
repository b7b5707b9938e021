/*
 * Turns the URL that an OAuth authorization redirect lands on into an access token by reading
 * key/value pairs from its fragment. parseCallback checks the configured callback URL and splits
 * the fragment into pairs. If an error key is present, it raises a TokenException through
 * throwOAuthError; otherwise createToken builds a plain or OpenID Connect token, depending on
 * whether an id_token came back.
 */
package auth.response

import auth.oauth.AuthSettings
import oidc.OidcAccessToken
import app.oauth2.AccessToken
import app.oauth2.TokenException
import java.net.MalformedURLException
import java.net.URI
import java.net.URL

// Parses the fragment of an OAuth callback URL into an access token.
open class CallbackResponseParser(private val oauthConfig: AuthSettings) {

    protected fun createToken(
        accessToken: String,
        tokenType: String?,
        expiresIn: Int?,
        refreshToken: String?,
        scope: String?,
        parameters: Map<String, String>,
        response: String
    ): AccessToken = when {
        !parameters.containsKey("id_token") -> AccessToken(accessToken, tokenType, expiresIn, refreshToken, scope, response)
        else -> OidcAccessToken(accessToken, tokenType, expiresIn, refreshToken, scope, parameters.getValue("id_token"), response)
    }

    @Throws(AuthenticationException::class)
    fun parseCallback(responseUrl: String): AccessToken {
        val callbackUrl = oauthConfig.callbackUrl
                ?: throw AuthenticationException("Callback URL is missing")
        val parsedUrl = try {
            // java.net.URL rejects schemes it has no handler for, so the callback prefix is
            // swapped for an https base; only the fragment is read later, so the base itself does
            // not matter.
            val oauthUrl = if(responseUrl.startsWith(callbackUrl, true)) responseUrl.replace(callbackUrl, "https://temp") else responseUrl
            URL(oauthUrl)
        } catch (e: MalformedURLException) {
            throw AuthenticationException("Unable to parse the response url")
        }

        val fragment = parsedUrl.toURI().fragment
                ?: throw AuthenticationException("Missing the required url fragment")

        // Each &-separated piece is split at its first =, so a=b=c yields a to b=c; pieces without
        // = are dropped, and a repeated key keeps its last value.
        val parameters = fragment.split("&")
                .asSequence()
                .map { it.split("=", limit = 2) }
                .filter { it.size == 2 }
                .map { it[0] to it[1] }
                .toMap()

        if (parameters.isEmpty()) {
            throw AuthenticationException("No fragment parameters to extract")
        }

        // An error key takes precedence over any access_token in the same fragment.
        if (parameters.containsKey("error")) {
            throwOAuthError(parameters, fragment)
        }

        val accessToken = parameters["access_token"]
                ?: throw AuthenticationException("Response is incorrect can't parse out the access_token")
        val tokenType = parameters["token_type"]
        val refreshToken = parameters["refresh_token"]
        val scope = parameters["scope"]
        // A non-numeric expires_in gives a null lifetime rather than failing the parse.
        val expiresInStr = try {
            parameters["expires_in"]?.toInt()
        } catch (ignored: NumberFormatException) {
            null
        }

        return createToken(accessToken, tokenType, expiresInStr, refreshToken, scope, parameters, fragment)
    }

    /**
     * Unknown error codes and malformed error_uri values become null, so the TokenException is
     * still thrown and carries the raw fragment.
     */
    protected fun throwOAuthError(parameters: Map<String, String>, fragment: String): Nothing {
        val errorCode = parameters["error"]?.let {
            try {
                TokenException.ErrorCode.valueOf(it)
            } catch (ex: IllegalArgumentException) {
                null
            }
        }
        val errorUri = try {
            parameters["error_uri"]?.let { URI.create(it) }
        } catch (ex: IllegalArgumentException) {
            null
        }

        throw TokenException(
                errorCode,
                parameters["error_description"],
                errorUri,
                fragment)
    }

}
