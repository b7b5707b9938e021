package registration4

/**
 * The registration status codes.
 */
enum class RegistrationStatus {
    /** Not registered, not waitlisted, not invited. **/
    NotRegistered,

    /** Confirmed (registered). **/
    Registered,

    /** Waitlist is available (room is full, but can join waitlist). **/
    WaitListAvailable,

    /** Waitlisted; not yet confirmed. **/
    WaitListed,

    /** Mandatory. **/
    Mandatory,

    /** Not permitted, or cannot register given certain specified circumstances. **/
    CannotRegister,

    /** Invited; completing registration not necessary. **/
    Invited
}
