/*
 * Role storage contract whose default methods do nothing: saving and reading emit no roles, and
 * deleting reports false.
 */
package app.account

import io.reactivex.Flowable
import io.reactivex.Single

interface RoleStore {
    fun saveRoles(roleList: List<Role>): Flowable<Role> {
        return Flowable.empty()
    }

    fun getRoles(): Flowable<Role> {
        return Flowable.empty()
    }

    fun deleteAllRoles(): Single<Boolean> {
        return Single.just(false)
    }
}
