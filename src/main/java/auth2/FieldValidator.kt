/*
 * Checks login form fields synchronously and wraps each result in a single-item observable.
 */
package auth2

import validation.ValidationResult
import io.reactivex.Observable
import login.LoginValidationMessages

class FieldValidator : InputValidator {
    override fun validateUsername(username: String): Observable<ValidationResult> = Observable.just(when {
        // isBlank treats whitespace-only input as empty.
        username.isBlank() -> ValidationResult.Invalid(LoginValidationMessages.emptyUsername())
        else -> ValidationResult.Valid
    })

    override fun validateEmail(email: String): Observable<ValidationResult> = Observable.just(when {
        email.isBlank() -> ValidationResult.Invalid(LoginValidationMessages.emptyEmail())
        // Only the presence of "@" is checked, so "a@" passes; blank input gets the empty-email
        // message first.
        !email.contains("@") -> ValidationResult.Invalid(LoginValidationMessages.invalidEmail())
        else -> ValidationResult.Valid
    })

    override fun validatePassword(password: String): Observable<ValidationResult> = Observable.just(when {
        password.isBlank() -> ValidationResult.Invalid(LoginValidationMessages.emptyPassword())
        else -> ValidationResult.Valid
    })
}
