/*
 * Holds a map region's id, its tiles URL and its centre ids.
 */
package mapdata

data class MapRegion(
    val id: Long,
    val tilesUrl: String,
    val centerIds: List<String>
)
