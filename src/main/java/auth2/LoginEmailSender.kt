/*
 * Declares sending a login email for an event code, reported as a validation status.
 */
package auth2

import validation.ValidationStatus
import io.reactivex.Observable

interface LoginEmailSender {
    fun sendLoginEmail(eventCode: String, email: String, recaptchaToken: String?): Observable<ValidationStatus>
}
