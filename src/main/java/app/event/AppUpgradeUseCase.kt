package app.event

import app.clusterapi.EventDTO

/**
 * Tells whether an event needs a newer version of the app.
 */
interface AppUpgradeUseCase {
    fun isUpgradeRequired(eventDTO: EventDTO): Boolean
}
