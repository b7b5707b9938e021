package app.account

data class User(
    val id: Long,
    val profile: UserProfile?,
    val roles: List<Role>,
    val accounts: Set<Account>
) {

    // Accounts indexed by their provider id.
    private val mappedAccounts: Map<String, Account> =
        accounts.associateBy { account -> account.providerId }
}
