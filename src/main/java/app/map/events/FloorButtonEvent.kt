/*
 * Analytics event for tapping the floor button, recording the current floor.
 */
package app.map.events

internal class FloorButtonEvent(
    currentFloor: Int
) : MapEvent() {

    override val name = "map_tap_floor_button.v1"

    init {
        properties["currentFloor"] = currentFloor
    }
}
