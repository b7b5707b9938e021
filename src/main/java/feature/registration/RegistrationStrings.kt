/*
 * Supplies the registration dialog texts. Each property getter passes a resource key and a
 * matching MessageKeys constant to requireString. Because these are get() bodies, the lookup runs
 * again on every read and nothing is cached.
 */
package feature.registration

import app.res2.requireString
import messages.MessageKeys

/**
 * A [RegistrationStringsProvider] that gets its values from the resource settings.
 */
class RegistrationStrings : RegistrationStringsProvider {
    /**
     * The dropswap confirmation keys use the SEMANTICS_ prefix, while the conflict alert keys use
     * SEMANTIC_, so copy each key exactly as written.
     */
    override val confirmButtonText: String
        get() = requireString(
            "SEMANTICS_registration_dropswap_confirmation_confirm_button",
            MessageKeys.CONFIRM_BUTTON
        )
    /**
     * The mandatory-conflict alert reads only a message key here; this class reads no title or
     * button key for it.
     */
    override val conflictMandatoryMessage: String
        get() = requireString(
            "SEMANTIC_local_registration_conflict_mandatory_alert_message",
            MessageKeys.CONFLICT_MANDATORY_MESSAGE
        )
    override val conflictLockConfirmText: String
        get() = requireString(
            "SEMANTIC_local_registration_conflict_lock_alert_confirm_button",
            MessageKeys.CONFLICT_LOCK_CONFIRM_BUTTON
        )
    override val confirmationTitle: String
        get() = requireString(
            "SEMANTICS_registration_dropswap_confirmation_title",
            MessageKeys.CONFIRMATION_TITLE
        )
    override val confirmationMessage: String
        get() = requireString(
            "SEMANTICS_registration_dropswap_confirmation_message",
            MessageKeys.CONFIRMATION_MESSAGE
        )
    override val conflictLockTitle: String
        get() = requireString(
            "SEMANTIC_local_registration_conflict_lock_alert_title",
            MessageKeys.CONFLICT_LOCK_TITLE
        )
    override val conflictLockMessage: String
        get() = requireString(
            "SEMANTIC_local_registration_conflict_lock_alert_message",
            MessageKeys.CONFLICT_LOCK_MESSAGE
        )
    override val cancelButtonText: String
        get() = requireString(
            "SEMANTICS_registration_dropswap_confirmation_cancel_button",
            MessageKeys.CANCEL_BUTTON
        )
}
