/*
 * Analytics event for tapping from details, recording the object fields.
 */
package app.map.events

internal class TapFromDetailsEvent(
    dataObjectInfo: DataObjectInfo
) : MapEvent() {

    override val name = "map_tap_from_details.v1"

    init {
        putDataObjectInfo(dataObjectInfo)
    }
}
