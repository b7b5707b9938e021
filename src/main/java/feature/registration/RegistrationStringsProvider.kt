package feature.registration

/** The texts of the registration dialogs: drop-swap confirmation and the conflict alerts. */
interface RegistrationStringsProvider {
    val confirmButtonText: String
    val conflictMandatoryMessage: String
    val conflictLockConfirmText: String
    val confirmationTitle: String
    val confirmationMessage: String
    val conflictLockTitle: String
    val conflictLockMessage: String
    val cancelButtonText: String

    /** The message of a conflict with a mandatory registration. */
    fun getConflictMessage(): String = conflictMandatoryMessage
}

/** The registration feature's texts, as the overlap checker names them. */
typealias RegistrationFeatureSemantics = RegistrationStringsProvider

/** The registration feature's texts, as the registration service names them. */
typealias RegistrationStringsSource = RegistrationStringsProvider
