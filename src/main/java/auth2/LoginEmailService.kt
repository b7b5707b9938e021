/*
 * Sends login emails through LoginService on the IO scheduler and maps each send result to a
 * validation status.
 */
package auth2

import app.login2.LoginService
import auth.SendEmailResult
import validation.ValidationStatus
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

open class LoginEmailService(private val loginService: LoginService) : LoginEmailSender {

    private fun mapEmailResult(emailResult: SendEmailResult): ValidationStatus {
        // Success gives Idle, a throttled failure Passed, and any other failure Checking; success
        // is tested first, so a throttled flag on a success is ignored.
        return when {
            emailResult.success -> ValidationStatus.Idle
            !emailResult.success && emailResult.requestThrottled -> ValidationStatus.Passed
            else -> ValidationStatus.Checking
        }
    }

    /**
     * The recaptcha token may be null and is passed through unchanged.
     */
    override fun sendLoginEmail(eventCode: String, email: String, recaptchaToken: String?): Observable<ValidationStatus> {
        // subscribeOn runs the send on an IO thread, and the result is converted to an Observable
        // to match the interface.
        return loginService
            .sendLoginEmail(eventCode, email, recaptchaToken)
            .subscribeOn(Schedulers.io())
            .map(::mapEmailResult)
            .toObservable()
    }
}
