/*
 * Open Account subclass keyed by a provider id; the primary constructor sets only userId, while
 * the secondary one also fills token, refreshToken and expiresAt.
 */
package app.account

open class ProviderAccount(private val provider: String, userId: String) : Account() {
    override fun getProviderId(): String = provider

    init {
        this.userId = userId
    }

    constructor(providerId: String, userId: String, detailOne: String?, detailTwo: String?, updatedAt: Long) : this(providerId, userId) {
        this.token = detailOne
        this.refreshToken = detailTwo
        this.expiresAt = updatedAt
    }
}
