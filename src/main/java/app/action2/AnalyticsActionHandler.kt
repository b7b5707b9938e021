/*
 * Opens a link action's URL through LinkHandler and then records an analytics event for it.
 * canHandle accepts only opening actions with a non-blank URL, and handle calls the callback
 * whether or not a URL was present.
 */
package app.action2

import android.app.Activity
import app.analytics2.EventTracker
import app.linkaction.LinkActionPayload
import app.linkaction2.LinkActionModel
import app.schedule.toModel
import app.sponsorship5.LinkHandler
import action3.ActionHandler

open class AnalyticsActionHandler(private val analyticsTrackUseCase: EventTracker) : ActionHandler<LinkActionModel> {

    override fun canHandle(action: LinkActionModel) = !action.url.isNullOrBlank() && action.isOpening

    override fun handle(activity: Activity, action: LinkActionModel, callback: (LinkActionModel) -> Unit) {
        action.url?.let {
            LinkHandler.openLink(it, activity)
            trackAction(action)
        }
        callback(action)
    }

    protected open fun trackAction(action: LinkActionModel) {
        // No event is tracked when the action's model converts to null.
        val dataObject = action.model.toModel() ?: return
        analyticsTrackUseCase.trackEvent(LinkActionPayload(dataObject, action))
    }
}
