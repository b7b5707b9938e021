package navigation

import venue.data.VenueItem

/**
 * Outcome of loading the venues of a map region; a failed query is an Error value.
 */
sealed class VenueListResult {
    data class Success(val venues: List<VenueItem>) : VenueListResult()

    data class Error(val reason: Throwable) : VenueListResult()
}
