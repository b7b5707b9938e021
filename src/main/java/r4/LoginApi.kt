package r4

import app.login2.LoginEmailRequest
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The API's passwordless log-in: mails the attendee a sign-in link; the signature is the
 * reCAPTCHA answer, when one was asked for.
 */
interface LoginApi {
    @POST("api/magic_link")
    fun sendLoginEmail(@Body request: LoginEmailRequest, @Header("X-Recaptcha-Signature") signature: String?): Single<Response<Void>>
}
