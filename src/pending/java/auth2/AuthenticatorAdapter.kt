package auth2

import app.contact.ContactGateway
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Adapts ContactGateway to LoginAuthenticator by forwarding each call unchanged.
 */
open class AuthenticatorAdapter(
    private val authenticator: ContactGateway
) : LoginAuthenticator {
    /**
     * Logout maps directly to the gateway's config member.
     */
    override fun logout(): Completable = authenticator.config
    override fun login(username: String, password: String): Observable<Boolean> = authenticator.checkPermission(username, password)
}
