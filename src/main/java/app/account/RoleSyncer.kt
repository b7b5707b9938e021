/*
 * Replaces all stored roles with a new list. It deletes every role first and saves the given ones
 * only when the delete reports true. It then sets the push tag "role" to the names the store saved
 * and emits each saved role one at a time.
 */
package app.account

import app.push.tags.PushTagService
import io.reactivex.Flowable
import io.reactivex.Single

open class RoleSyncer(private val roleStore: RoleStore, private val pushTagService: PushTagService?) {

    private fun deleteAndReplaceRoles(roleList: List<Role>): Flowable<List<Role>> {
        // A false delete result is filtered out, so the chain completes empty and nothing is saved
        // or tagged.
        return roleStore.deleteAllRoles().filter { this.isDeleteSuccessful(it) }
            .map { this.keepRoles(roleList, it) }
            .toFlowable()
    }

    private fun saveRolesFlowable(rolesList: List<Role>): Single<List<Role>> {
        // Collects the roles the store emits into one list; a store error fails the whole sync
        // before any tagging.
        return roleStore.saveRoles(rolesList).toList()
    }

    fun syncRoles(time: Long, roles: List<Role>): Flowable<Role> {
        return deleteAndReplaceRoles(roles)
            .flatMapSingle { this.saveRolesFlowable(it) }
            .doOnNext { this.cacheSavedRoles(it) }
            .flatMapIterable { this.toIterable(it) }
    }

    private fun isDeleteSuccessful(success: Boolean): Boolean {
        return success
    }

    private fun keepRoles(roles: List<Role>, isDeleted: Boolean): List<Role> {
        return roles
    }

    private fun cacheSavedRoles(savedRoles: List<Role>) {
        // Tag values form a set, so duplicate role names collapse; an empty save sets an empty tag
        // set, and with no push service nothing is tagged.
        pushTagService?.setTags("role", savedRoles.map { it.name }.toSet())
    }

    private fun toIterable(savedRoles: List<Role>): Iterable<Role> {
        return savedRoles
    }
}
