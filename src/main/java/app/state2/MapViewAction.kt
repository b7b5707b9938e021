/*
 * Reducer actions for the map view, turning the previous MapViewState into the next one. Loading
 * and failure drop all prior data. DataAction mutates the incoming MapDataViewModel in place: it
 * inherits null fields, merges venue highlights and location, and then settles level, navigation
 * and the selected venue. Order matters, because level is inherited early, may be overwritten by a
 * panned location and is then cleared by NAVIGATE.
 */
package app.state2

import app.map.model.CenterViewModel
import app.map.model.MapDataViewModel
import app.map.model.MapLocationViewModel
import app.map.model.MapNavigationViewModel
import app.map.model.MapVenueViewModel
import app.map.model.NavigationMode
import app.map.model.VenueHighlightViewModel

sealed class MapViewAction {

  abstract fun reduce(previousState: MapViewState): MapViewState

  class LoadingAction : MapViewAction() {
    override fun reduce(previousState: MapViewState) =
        MapViewState(loading = true)
  }

  class FailureAction(private val reason: Throwable) : MapViewAction() {
    override fun reduce(previousState: MapViewState) =
        MapViewState(error = reason)
  }

  class DataAction(private val data: MapDataViewModel) : MapViewAction() {
    override fun reduce(previousState: MapViewState): MapViewState {

      val previousData = previousState.data

      // A null map keeps the previous one without reload, and a different map forces reload.
      if (data.map == null) {
        data.map = previousData?.map
        data.reload = false
      } else if (data.map != previousData?.map) {
        data.reload = true
      }

      if (data.level == null) data.level = previousData?.level

      // A missing center model reuses the previous centerIds, built with the second argument
      // false.
      previousData?.centerModel?.let { previousModel ->
        data.centerModel ?: run {
          data.centerModel = CenterViewModel(previousModel.centerIds, false)
        }
      }

      // The previous selected venue replaces any incoming one when the location does not pan or
      // highlights are drawn. This check reads venueHighlightViewModel before the merge below
      // rebuilds it.
      previousData?.venueModel?.let { previousModel ->
        if ((data.location?.pan == false) || (data.venueHighlightViewModel?.draw == true)) {
          data.venueModel = MapVenueViewModel(previousModel.featureId,
              previousModel.venue, false)
        }
      }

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

      // A panning location that carries a level overrides data.level. With no location, the
      // previous one is copied with its last argument false.
      data.location?.let { mapLocation ->
        mapLocation.level?.let { level ->
          if (mapLocation.pan) data.level = level
        }
        // Returning Unit keeps the let non-null, so the fallback runs only when location itself is
        // null. Without it, a location with a null level would be replaced by the previous one.
        Unit
      } ?: run {
        previousData?.location?.let { previousMapLocation ->
          data.location = MapLocationViewModel(previousMapLocation.location,
              previousMapLocation.level, false)
        }
      }

      if (data.navigation == null) {
        previousData?.navigation?.let { previousMapNavigation ->
          data.navigation = MapNavigationViewModel(previousMapNavigation.origin,
              previousMapNavigation.destination, previousMapNavigation.mode,
              previousMapNavigation.progress)
        }
      } else if (data.navigation?.mode == NavigationMode.CANCEL) {
        data.navigation = null
      } else if (data.navigation?.mode == NavigationMode.NAVIGATE) {
        data.level = null
      }

      // Any navigation, whether new or inherited, removes the selected venue, even one restored
      // above.
      if (data.navigation != null) data.venueModel = null

      return MapViewState(data = data)
    }
  }
}
