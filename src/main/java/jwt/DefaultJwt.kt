/*
 * Data-class Jwt that holds the raw token, optional timestamps and the claims.
 */
package jwt

data class DefaultJwt(
    val tokenValue: String,
    val issuedAt: Long?,
    val expiresAt: Long?,
    override val claims: Map<String, Any>
) : Jwt
