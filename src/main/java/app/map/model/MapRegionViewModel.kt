/*
 * Identifies a map region by a numeric id, compared by value.
 */
package app.map.model

data class MapRegionViewModel internal constructor(val id: Long)
