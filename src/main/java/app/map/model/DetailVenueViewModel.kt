/*
 * Immutable value holding a numeric venue serial and a navigate flag.
 */
package app.map.model

data class DetailVenueViewModel(val venueSerial: Long, val navigate: Boolean)
