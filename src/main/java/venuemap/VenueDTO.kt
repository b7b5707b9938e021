package venuemap

/**
 * Names a venue by its original serial, the id the event's data gives it.
 */
data class VenueDTO(val originalSerial: String)
