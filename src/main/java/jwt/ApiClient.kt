/*
 * Decodes token strings into Jwt values, with or without a secret.
 */
package jwt

import com.okta.jwt.JoseException

interface ApiClient {
    @Throws(JoseException::class)
    fun decode(token: String, secret: String): Jwt

    @Throws(JoseException::class)
    fun decodeUnsigned(token: String): Jwt
}
