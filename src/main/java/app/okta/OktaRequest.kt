package app.okta

import com.github.scribejava.core.pkce.PKCE

/**
 * The okta request class used to contain info needed to authenticate against an API.
 */
data class OktaRequest(
    /**
     * The authorization URL for the request.
     */
    val authorizationUrl: String,

    /**
     * The nonce to be used when authenticating to Okta.
     */
    val nonce: String? = null,

    /**
     * The PKCE object used to generate the code verifier and challenge.
     */
    val pkce: PKCE? = null
)
