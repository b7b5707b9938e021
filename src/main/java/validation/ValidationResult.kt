/*
 * Outcome of a validation: valid, or invalid with a message.
 */
package validation

sealed class ValidationResult() {
    object Valid : ValidationResult()
    data class Invalid(val validationMessage: String) : ValidationResult()
}
