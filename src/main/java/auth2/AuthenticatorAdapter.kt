package auth2

import io.reactivex.Completable
import io.reactivex.Observable
import v4.LoginHandler

/**
 * Adapts LoginHandler to LoginAuthenticator by forwarding each call (the logout as a Completable).
 */
open class AuthenticatorAdapter(
    private val authenticator: LoginHandler
) : LoginAuthenticator {
    override fun logout(): Completable = Completable.fromAction { authenticator.logout() }
    override fun login(username: String, password: String): Observable<Boolean> = authenticator.login(username, password)
}
