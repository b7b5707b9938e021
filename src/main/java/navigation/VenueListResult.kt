package navigation

import venue.data.VenueItem

/** The venues of a map region, or why they could not be loaded. */
sealed class VenueListResult {
    data class Success(val venues: List<VenueItem>) : VenueListResult() {
        val items: List<VenueItem> get() = venues
    }

    data class Failure(val error: Throwable) : VenueListResult()
}
