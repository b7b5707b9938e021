/*
 * Contract for a recommendation sync that runs after a login.
 */
package recommendations

import io.reactivex.Completable

interface LoginSyncUseCase {
    fun syncAfterLogin(loginInteractor: LoginInteractor): Completable
}
