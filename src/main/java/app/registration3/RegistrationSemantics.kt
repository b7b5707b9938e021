/*
 * Exposes registration screen strings and one config flag as interface properties with default
 * getters, and each getter looks up a fixed key through requireString or ClassNameHelper. Getters
 * have no backing field, so every read repeats the lookup and nothing is cached or shared between
 * properties. Implementers inherit every default and can override any single property.
 */
package app.registration3

import app.res2.requireString
import app.res2.ClassNameHelper
import messages.MessageKeys

interface RegistrationSemantics {
    val registrationMandatory: String get() = requireString("SEMANTICS_registration_mandatory", MessageKeys.registrationMandatory)
    val mandatoryMessage: String get() = requireString("SEMANTICS_registration_mandatory_message",
        MessageKeys.mandatoryMessage)
    val registrationRegister: String get() = requireString("SEMANTICS_registration_register",
        MessageKeys.registrationRegister)
    val removeSuccessMessage: String get() = requireString("SEMANTICS_registration_remove_success_message",
        MessageKeys.removeSuccessMessage
    )
    val registrationInvited: String get() = requireString("SEMANTICS_registration_invited",
        MessageKeys.registrationInvited)
    val registrationLoading: String get() = requireString("SEMANTICS_registration_loading",
        MessageKeys.registrationLoading)
    val addSuccessMessage: String get() = requireString("SEMANTICS_registration_add_success_message",
        MessageKeys.addSuccessMessage)
    val dropSwapSuccessMessage: String get() = requireString("SEMANTICS_registration_drop_swap_success_message",
        MessageKeys.dropSwapSuccessMessage)
    val failureMessage: String get() = requireString("SEMANTICS_registration_failure_message",
        MessageKeys.failureMessage)
    /**
     * Builds a new map on every read by walking the keys of the JSON object stored under the
     * mapping key, so callers should hold the result rather than read it inside a loop.
     */
    val errorMessageMapping: Map<String, String>
        get() {
            val jsonObject = ClassNameHelper.getJsonObject("SEMANTICS_registration_error_message_mapping")
            val map = mutableMapOf<String, String>()
            jsonObject.keys().forEach { key ->
                key?.let {
                    val value = jsonObject.optString(key, "")
                    // Entries whose value is missing or empty are left out, for example
                    // {"a":"x","b":""} yields {a=x}.
                    if (value.isNotEmpty()) {
                        map[key] = value
                    }
                }
            }
            return map
        }

    val registrationUnregister: String get() = requireString("SEMANTICS_registration_unregister",
        MessageKeys.registrationUnregister)
    val waitListed: String get() = requireString("SEMANTICS_registration_wait_listed",
        MessageKeys.waitListed)
    val waitListAvailable: String get() = requireString("SEMANTICS_registration_wait_list_available",
        MessageKeys.waitListAvailable)
    val addWaitlistedMessage: String get() = requireString("SEMANTICS_registration_add_waitlisted_message",
        MessageKeys.addWaitlistedMessage)
    val addWaitlistMessage: String get() = requireString("SEMANTICS_registration_add_waitlist_message",
        MessageKeys.addWaitlistMessage)
    /**
     * Passes false as the default argument to getBoolean.
     */
    val isLocalRegistrationConflictLock: Boolean  get() = ClassNameHelper.getBoolean("CONFIG_local_registration_conflict_lock", false)
}
