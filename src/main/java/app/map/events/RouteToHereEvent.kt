/*
 * Analytics event for tapping route-to-here; withoutStartingCoords removes the coordinates and
 * returns the same instance for chaining.
 */
package app.map.events

import app.map.model.MapNavigationViewModel

internal class RouteToHereEvent(
    navigationViewModel: MapNavigationViewModel
) : MapEvent() {

    override val name = "map_tap_route_to_here.v1"

    init {
        // A missing origin or destination leaves the matching properties out.
        putDataObjectInfo(navigationViewModel.origin?.route)
        putCoordinates("startingCoords", navigationViewModel.destination?.location)
    }

    fun withoutStartingCoords(): RouteToHereEvent {
        properties.remove("startingCoords")
        return this
    }
}
