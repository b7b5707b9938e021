/*
 * Analytics event for collapsing from details; it records object fields only when info is given.
 */
package app.map.events

internal class CollapseFromDetailsEvent(
    dataObjectInfo: DataObjectInfo?
) : MapEvent() {

    override val name = "map_tap_collapse_from_details.v1"

    init {
        putDataObjectInfo(dataObjectInfo)
    }
}
