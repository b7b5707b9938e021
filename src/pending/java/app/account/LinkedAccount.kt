package app.account

/**
 * The first constructor argument becomes providerId; the other fields are set on the base Account.
 */
class LinkedAccount(mAccountProvider: String, userId: String, detailOne: String?, detailTwo: String?, updatedAt: Long) :
    Account() {
    override val providerId: String = mAccountProvider

    init {
        this.userId = userId
        this.token = detailOne
        this.refreshToken = detailTwo
        this.expiresAt = updatedAt
    }
}
