package jwt

import com.okta.jwt.JwtVerificationException

interface ApiClient {
    /**
     * Signature is checked against the secret before claims are returned.
     */
    @Throws(JwtVerificationException::class)
    fun decode(token: String, secret: String): Jwt

    /**
     * Returns claims without verifying any signature.
     */
    @Throws(JwtVerificationException::class)
    fun decodeUnsigned(token: String): Jwt
}
