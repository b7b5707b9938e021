package app.registration.sync

import registration4.Registration
import registration4.RegistrationFailedException as RegistrationConflictException
import registration4.RegistrationStatus
import app.registration.timing.RegistrationTimeSpan
import app.registration3.RegistrationSemantics
import feature.registration.RegistrationStringsProvider

/**
 * Finds existing registrations whose time spans overlap a "NotRegistered" one.
 * If an overlapping registration is "Mandatory", it throws a [RegistrationConflictException].
 */
open class RegistrationOverlapChecker(
    private val repository: RegistrationRepository,
    private val config: RegistrationSemantics,
    private val semantics: RegistrationStringsProvider
) {

    /**
     * Scans the mapping of registration times to find overlaps.
     */
    open suspend fun findConflictingRegistrations(
        newRegistration: Registration,
        times: Map<String, RegistrationTimeSpan>
    ): List<Registration> {

        // Only a NotRegistered registration is checked; any other status yields an empty list
        // without touching the repository.
        if (newRegistration.status != RegistrationStatus.NotRegistered) {
            return emptyList()
        }

        val conflicts = mutableListOf<Registration>()

        // Looked up by session id, so a session with no entry in times is treated as having no
        // conflicts.
        val newRegistrationTime = times[newRegistration.objectIdentifier.id]

        if (newRegistrationTime == null) {

            return conflicts

        }

        // Mapping times and finding real intersections
        times.values.forEach { periodTime ->

            /**
             * Logic:
             * - The periodId must be different
             * - Each span must start before the other one ends
             */
            if (newRegistrationTime.id != periodTime.id &&
                newRegistrationTime.start < periodTime.end &&
                periodTime.start < newRegistrationTime.end
            ) {

                // A span whose id has no stored registration is skipped rather than reported.
                val existingReg = repository.fetchRegistrationById(periodTime.id)

                if (existingReg != null) {

                    // A Mandatory overlap aborts the whole scan, discarding any conflicts already
                    // gathered.
                    if (existingReg.status == RegistrationStatus.Mandatory) {

                        throw RegistrationConflictException(
                            semantics.conflictMandatoryMessage
                        )

                    }

                    conflicts.add(existingReg)

                }

            }

        }

        return conflicts

    }

}
