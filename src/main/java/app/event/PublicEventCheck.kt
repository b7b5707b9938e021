/*
 * Bus message telling listeners whether a checked event list held any event without private
 * access; an empty list posts false.
 */
package app.event

import app.bus.EventBus
import app.clusterapi.EventDTO

class PublicEventCheck constructor(val publicEventFound: Boolean) {

    companion object {

        fun checkForPublicEvents(events: List<EventDTO>) {
            val publicEventFound = events.any { !it.hasPrivateAccess }
            EventBus.post(PublicEventCheck(publicEventFound))
        }
    }
}
