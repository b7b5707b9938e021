/*
 * Marks which source, GPS or beacon, produced a LocationDTO.
 */
package app.location

enum class LocationSourceType {
    GPS,
    BEACON,
}
