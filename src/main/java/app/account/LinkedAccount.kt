/*
 * Account with a fixed provider id whose init stores userId, then detailOne as token, detailTwo as
 * refreshToken and updatedAt as expiresAt.
 */
package app.account

class LinkedAccount(mAccountProvider: String, userId: String, detailOne: String?, detailTwo: String?, updatedAt: Long) :
    Account() {
    private val provider: String = mAccountProvider

    override fun getProviderId(): String = provider

    init {
        this.userId = userId
        this.token = detailOne
        this.refreshToken = detailTwo
        this.expiresAt = updatedAt
    }
}
