/*
 * Analytics event recording the floor number the map changed to.
 */
package app.map.events

internal class FloorChangeEvent(newFloor: Int) : MapEvent() {

    override val name = "map_change_floor.v1"

    init {
        properties["newFloor"] = newFloor
    }
}
