package venue.data

import com.selbero.azimov.model.Venue

/**
 * Outcome of looking up one venue; a venue that doesn't exist is an Error value, not a stream error.
 */
sealed class VenueResult {
    data class Success(val venue: Venue) : VenueResult()

    data class Error(val reason: Throwable) : VenueResult()
}
