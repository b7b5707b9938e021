/*
 * Sends a login email for an event code and address and returns the outcome as a Single.
 */
package app.login2

import auth.SendEmailResult
import io.reactivex.Single

interface LoginService {

    fun sendLoginEmail(eventCode: String, email: String, signature: String?): Single<SendEmailResult>

}
