package mapregion

/**
 * The map region corresponding to a venue
 */

data class MapRegion(
    val serial: Long,
    val name: String?,
    val tilesUrl: String?,
    val gpsLat: Double?,
    val gpsLong: Double?,
    val zoomLevel: Int?,
    val showMainMap: Boolean,
    val minZoom: Int?,
    val maxZoom: Int?,
    val sortOrder: Int?,
    val subtitle: String?,
    val oceanMap: Boolean,
    val isTelroLin: Boolean,
    val centreId: String?,
    val meridianMapId: String?
)
