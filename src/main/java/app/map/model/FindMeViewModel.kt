/*
 * Holds a userTriggered flag, an optional location and a floor defaulting to 0.
 */
package app.map.model

import android.location.Location

data class FindMeViewModel(
        val userTriggered: Boolean,
        val userLocation: Location? = null,
        val currentFloor: Int = 0
)
