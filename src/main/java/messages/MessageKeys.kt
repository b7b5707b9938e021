/*
 * Holds only string resource ids for the registration texts. Reading a value gives the id, and
 * turning it into text is left to the caller.
 */
package messages

import com.selbero.azimov.R

/** The built-in texts (string resources) of the registration messages, used where the settings give none. */
object MessageKeys {
    /**
     * These eight match the RegistrationStringsProvider properties one for one and in the same
     * order: the drop-swap confirmation and the conflict alerts.
     */
    val CONFIRM_BUTTON = R.string.registration_confirm_button
    val CONFLICT_MANDATORY_MESSAGE = R.string.registration_conflict_mandatory_message
    val CONFLICT_LOCK_CONFIRM_BUTTON = R.string.registration_conflict_lock_confirm_button
    val CONFIRMATION_TITLE = R.string.registration_confirmation_title
    val CONFIRMATION_MESSAGE = R.string.registration_confirmation_message
    val CONFLICT_LOCK_TITLE = R.string.registration_conflict_lock_title
    val CONFLICT_LOCK_MESSAGE = R.string.registration_conflict_lock_message
    val CANCEL_BUTTON = R.string.registration_cancel_button
    /**
     * The remaining ids cover the mandatory notice, the register and unregister labels, the
     * loading and invited states, and the add, remove, drop-swap and failure messages.
     */
    val registrationMandatory = R.string.registration_mandatory
    val mandatoryMessage = R.string.registration_mandatory_message
    val registrationRegister = R.string.registration_register
    val removeSuccessMessage = R.string.registration_remove_success_message
    val registrationInvited = R.string.registration_invited
    val registrationLoading = R.string.registration_loading
    val addSuccessMessage = R.string.registration_add_success_message
    val dropSwapSuccessMessage = R.string.registration_drop_swap_success_message
    val failureMessage = R.string.registration_failure_message
    val registrationUnregister = R.string.registration_unregister
    /**
     * Wait-list labels and the messages for adding to a wait list close the list.
     */
    val waitListed = R.string.registration_wait_listed
    val waitListAvailable = R.string.registration_wait_list_available
    val addWaitlistedMessage = R.string.registration_add_waitlisted_message
    val addWaitlistMessage = R.string.registration_add_waitlist_message
}
