/*
 * Wraps a venue serial so that equality, hash and text depend on the serial alone.
 */
package app.venuemap

class VenueSerialDTO(
    val serial: Long
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VenueSerialDTO) return false

        if (serial != other.serial) return false

        return true
    }

    /**
     * Kept consistent with equals, so equal serials hash alike in sets and maps.
     */
    override fun hashCode(): Int {
        return serial.hashCode()
    }

    override fun toString(): String {
        return "VenueSerialDTO(serial=$serial)"
    }
}
