package registration4

/**
 * Exception relating to conflict resolution.
 *
 * @property conflictingRegistrations The recommended conflict list caused by
 * the object's registration.
 */
class ConflictingRegistrationException(
    val conflictingRegistrations: ConflictingRegistrations
) : RegistrationException()
