/*
 * Declares login, which emits booleans, and logout as a completable.
 */
package auth2

import io.reactivex.Completable
import io.reactivex.Observable

interface LoginAuthenticator {
    fun logout(): Completable
    fun login(username: String, password: String): Observable<Boolean>
}
