package registration4

/**
 * Data provider for registrations.
 */
interface RegistrationRepository {
    /**
     * Features representing capabilities of this repository; can be used
     * by use cases to refrain from some actions based when certain features
     * are supported or not supported.
     */
    enum class Feature {
        /**
         * Repository requires an authenticated user.
         */
        Authenticated,
        /**
         * Repository supports waitlisting.
         */
        WaitListing,
        /**
         * Only active registrations are handled.
         */
        ActiveOnly,
        /**
         * resolveConflicts is supported.
         */
        ConflictResolution
    }

    /**
     * Supported features.
     */
    val features: Set<Feature>

    /**
     * Registers with the remote service.
     *
     * @return the resulting [Registration].
     */
    suspend fun register(registration: Registration): Registration

    /**
     * Returns registrations.
     */
    suspend fun getRegistrations(): List<Registration>

    /**
     * Attempts to resolve conflicts by taking the conflict list.
     *
     * @param conflictSet Set to apply.
     */
    suspend fun resolveConflicts(conflictSet: ConflictingRegistrations): List<Registration>
}
