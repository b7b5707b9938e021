package app.map.events

/**
 * Analytics event when a user taps an entity on the map
 */
internal class TapEntityEvent(
    dataObjectInfo: DataObjectInfo
) : MapEvent() {

    override val name = "map_tap_entity.v1"

    init {
        putDataObjectInfo(dataObjectInfo)
    }
}
