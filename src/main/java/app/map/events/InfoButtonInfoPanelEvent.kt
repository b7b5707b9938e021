package app.map.events

/**
 * Analytics event when a user clicks the info button on the InfoPanel
 */
internal class InfoButtonInfoPanelEvent(
    dataObjectInfo: DataObjectInfo,
) : MapEvent() {
    override val name = "map_tap_info_button_info_panel.v1"

    init {
        putDataObjectInfo(dataObjectInfo)
    }
}
