package registration4

/**
 * Represents conflicting registrations; used by conflict
 * resolution and also during exception handling.
 *
 * @param add The registrations to add to the existing set; together
 * with the existing registrations that are marked not-registered, these
 * would represent the conflict set.
 * @param remove Registrations to remove from the existing set of registrations
 * in order to resolve the conflict.
 */
data class ConflictingRegistrations(
    val add: List<Registration> = listOf(),
    val remove: List<Registration> = listOf()
)
