/*
 * Defines checks for username, email and password, each returning its result as an observable
 * stream.
 */
package auth2

import validation.ValidationResult
import io.reactivex.Observable

interface InputValidator {
    fun validateUsername(username: String): Observable<ValidationResult>
    fun validateEmail(email: String): Observable<ValidationResult>
    fun validatePassword(password: String): Observable<ValidationResult>
}
