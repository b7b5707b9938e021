/*
 * Stores LinkedIn login data in an Account. The constructor copies its arguments into inherited
 * fields, accessToken reads the stored token back, and the provider id is "li".
 */
package app.linkedin2

import app.account.Account

class LinkedInCredentials(
    userId: String,
    accessToken: String,
    refreshToken: String?,
    expiresAt: Long
) : Account() {

    init {
        this.userId = userId
        this.token = accessToken
        this.refreshToken = refreshToken
        this.expiresAt = expiresAt
    }

    val accessToken: String?
        get() = token

    override fun getProviderId(): String = "li"

    companion object

}
