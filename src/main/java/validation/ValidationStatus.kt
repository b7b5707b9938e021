package validation

/**
 * Progress states of a validation: idle, checking or passed.
 */
sealed class ValidationStatus() {
    object Checking : ValidationStatus()
    object Passed : ValidationStatus()
    object Idle : ValidationStatus()
}
