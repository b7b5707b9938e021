package recommendations

import es.Completable

interface LoginSyncUseCase {
    /**
     * Completes without syncing when the user is not logged in.
     */
    fun syncAfterLogin(loginInteractor: LoginInteractor): Completable
}
