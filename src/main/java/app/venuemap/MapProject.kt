/*
 * Project settings parsed from a region's tiles URL by MapRegionParser; creationDate may be null.
 */
package app.venuemap

data class MapProject(
    val baseUrl: String,
    val customer: String,
    val project: String,
    val creationDate: Long?,
    val isLive: Boolean
)
