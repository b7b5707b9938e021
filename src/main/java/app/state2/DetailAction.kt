/*
 * Reducer actions for the detail screen, each turning the previous DetailState into the next one.
 * Loading and failure replace the state outright and drop any earlier data. DataAction mutates the
 * incoming DetailDataViewModel in place: it fills null fields from the previous data, decides
 * whether the map must reload, merges venue highlights and carries over location and navigation.
 * It then wraps the result in a new state.
 */
package app.state2

import app.map.model.DetailDataViewModel
import app.map.model.MapLocationViewModel
import app.map.model.MapNavigationViewModel
import app.map.model.NavigationMode
import app.map.model.VenueHighlightViewModel

sealed class DetailAction {

  abstract fun reduce(previousState: DetailState): DetailState

  class LoadingAction : DetailAction() {
    override fun reduce(previousState: DetailState) =
        DetailState(loading = true)
  }

  class FailureAction(private val reason: Throwable) : DetailAction() {
    override fun reduce(previousState: DetailState) =
        DetailState(error = reason)
  }

  class DataAction(private val data: DetailDataViewModel) : DetailAction() {
    override fun reduce(previousState: DetailState): DetailState {

      val previousData = previousState.data

      // A null map means unchanged, so the previous map is kept and reload is turned off. A
      // different map sets reload, and an equal map leaves reload as supplied.
      if (data.map == null) {
        data.map = previousData?.map
        data.reload = false
      } else if (data.map != previousData?.map) {
        data.reload = true
      }

      if (data.mapRegionId == null) data.mapRegionId = previousData?.mapRegionId
      if (data.originalSerial == null) data.originalSerial = previousData?.originalSerial
      if (data.venueInfo == null) data.venueInfo = previousData?.venueInfo
      if (data.title == null) data.title = previousData?.title

      // Previously favorited venues that are equal to a venue in the new highlight list are
      // appended again as copies with favorite cleared, and the second constructor argument is
      // true. With no new highlight, the old venues are reused and that argument follows reload.
      previousData?.venueHighlightViewModel?.let { previousVenueHighlightModel ->

        data.venueHighlightViewModel?.let { venueHighlightModel ->

          val favorites = previousVenueHighlightModel.venues
              .filter { venue -> venue.favorite }
              .intersect(venueHighlightModel.venues)
              .map { venue -> venue.copy(favorite = false) }

          data.venueHighlightViewModel = VenueHighlightViewModel(
              (venueHighlightModel.venues + favorites).toMutableList(), true
          )

        } ?: run {

          data.venueHighlightViewModel = VenueHighlightViewModel(
              previousVenueHighlightModel.venues, data.reload
          )
        }
      }

      // A missing location inherits the previous location and level, built with the last argument
      // false.
      if (data.location == null) {
        previousData?.location?.let { previousMapLocation ->
          data.location = MapLocationViewModel(previousMapLocation.location,
              previousMapLocation.level, false)
        }
      }

      // A null navigation inherits the previous one, while a CANCEL navigation clears it entirely.
      if (data.navigation == null) {
        previousData?.navigation?.let { previousMapNavigation ->
          data.navigation = MapNavigationViewModel(previousMapNavigation.origin,
              previousMapNavigation.destination, previousMapNavigation.mode,
              previousMapNavigation.progress)
        }
      } else if (data.navigation?.mode == NavigationMode.CANCEL) {
        data.navigation = null
      }

      return DetailState(data = data)
    }
  }
}
