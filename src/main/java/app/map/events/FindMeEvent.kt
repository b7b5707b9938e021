package app.map.events

import app.map.model.FindMeViewModel

/**
 * Analytics event when a user clicks the Find Me button
 */
internal class FindMeEvent(
    findMeViewModel: FindMeViewModel,
) : MapEvent() {
    override val name = "map_tap_find_me.v1"

    init {
        properties["currentFloor"] = findMeViewModel.currentFloor
        putCoordinates("coords", findMeViewModel.userLocation)
    }

    /**
     * Mutates this event in place and returns it, so coords are dropped from the same instance.
     */
    fun withoutCoords(): FindMeEvent {
        properties.remove("coords")
        return this
    }
}
