/*
 * Turns account roles into group analytics events. onRoles walks the role list on the computation
 * scheduler and hands each role to trackRole, which builds a GroupEvent keyed by the app's cluster
 * group and the role id and passes it to the analytics manager. Nothing is sent while the
 * analytics config is anonymous. A role whose id is not an integer is logged instead of tracked.
 */
package app.analytics2

import app.account.Role
import app.analytics.AnalyticsComponent
import app.tracking.TrackEvent
import app.util.AppLog
import com.pritelor.core.model.AppInfoProvider
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

internal class AnalyticsGroupUseCase(
    private val analyticsComponent: AnalyticsComponent,
    private val appInfoProvider: AppInfoProvider
) : GroupListener {

    companion object {
        /**
         * Joins the cluster group to a role id or to the attendee group code; cluster group "eu"
         * and role id "42" give the group id "eu:::42".
         */
        private const val ID_SEPARATOR = ":::"

        private const val KEY_GROUP_TYPE = "group_type"
        private const val KEY_ROLE_ID = "role_id"
        private const val KEY_ROLE_NAME = "role_name"
        private const val KEY_ATTENDEE_GROUP_CODE = "attendee_group_code"
    }

    /**
     * An error thrown out of trackRole ends this stream and is only logged, so the roles after it
     * in the list are not tracked.
     */
    override fun onRoles(roles: List<Role>) {
        Observable.fromIterable(roles)
            .subscribeOn(Schedulers.computation())
            .observeOn(Schedulers.computation())
            .subscribe({ onRoleEvent(it) }, { logGroupError(it) })
    }

    fun trackRole(role: Role) {
        val info = appInfoProvider.appInfo
        val clusterGroup = info.clusterGroupOrDefault
        val groupId = "$clusterGroup$ID_SEPARATOR${role.id}"
        val attendeeGroupCode = "$clusterGroup$ID_SEPARATOR${info.attendeeGroupCode}"
        // role.id.toInt() runs while the properties map is built, so a non-numeric id throws
        // before publishEvent is reached and no event is sent for that role.
        try {
            publishEvent(
                GroupEvent(
                    id = groupId,
                    properties = mapOf(
                        KEY_GROUP_TYPE to "role",
                        KEY_ROLE_ID to role.id.toInt(),
                        KEY_ROLE_NAME to role.name,
                        KEY_ATTENDEE_GROUP_CODE to attendeeGroupCode
                    )
                )
            )
        } catch (e: NumberFormatException) {
            logInvalidId(role.id)
        }
    }

    private fun onRoleEvent(role: Role) {
        trackRole(role)
    }

    private fun publishEvent(event: TrackEvent) {
        with(analyticsComponent.config) {
            // Anonymous mode drops group events entirely instead of anonymizing them.
            if (!isAnonymous) {
                analyticsComponent.analyticsManager.trackEvent(event)
            }
        }
    }

    private fun logInvalidId(id: String) {
        AppLog.verbose("DefaultAnalyticsGroupUseCase", "Invalid role id " + id)
    }

    private fun logGroupError(throwable: Throwable) {
        AppLog.verbose("DefaultAnalyticsGroupUseCase", throwable.message)
    }

    private class GroupEvent(override val id: String, override val properties: Map<String, Any>) : TrackEvent
}
