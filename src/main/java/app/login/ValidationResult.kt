/*
 * Outcome of input validation: valid, empty, or invalid with a reason.
 */
package app.login

sealed class ValidationResult {

    object Valid : ValidationResult()

    object Empty : ValidationResult()

    data class Invalid(val reason: String) : ValidationResult()
}
