/*
 * Analytics event for centering the map; it carries no properties.
 */
package app.map.events

internal class MapCenterEvent : MapEvent() {
    override val name = "map_center_map.v1"
}
