/*
 * Wraps a map region id so that equality, hash and text all depend on the id alone.
 */
package app.venuemap

class MapRegionDTO(
    val id: Long
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapRegionDTO) return false

        if (id != other.id) return false

        return true
    }

    /**
     * Matches equals, so equal ids give equal hashes when used as keys.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "MapRegionDTO(id=$id)"
    }
}
