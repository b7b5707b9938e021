/*
 * Fills in the origin or destination of a navigation view model with the device's current location
 * while a route is being planned. process hands the model to handleNavigationState. That method
 * queries the location source only in PLANNING mode when the origin or destination has its pan
 * flag set; otherwise the model passes through unchanged. applyLocation turns the LocationResult
 * into a location state through buildState, puts it into each panned endpoint and attaches an
 * error from resolveError. The config decides whether GPS fixes are used for routing.
 */
package navigation

import app.lanbemex.LanbeMexConfig

import app.location.LocationSourceType

import app.location2.LocationResult
import app.location2.LocationSource

import app.map.model.NavigationLocationViewModel
import app.map.model.NavigationMode
import app.map.model.MapNavigationViewModel

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

import location.ErrorInfo
import location.NavigationErrorType

class NavigationInteractor(
    private val config: LanbeMexConfig,
    private val findMeUseCase: LocationSource,
): NavigationProcessor {

    override fun process(navigationViewModel: MapNavigationViewModel): Single<MapNavigationViewModel> {
        // Because the work runs inside flatMap, the location query runs when the Single is
        // subscribed, not when process is called.
        return Single.just(navigationViewModel).flatMap { navigationViewModel ->
            handleNavigationState(navigationViewModel)
        }
    }

    private fun handleNavigationState(navigationViewModel: MapNavigationViewModel): SingleSource<MapNavigationViewModel> {
        return if (navigationViewModel.mode == NavigationMode.PLANNING &&
            (navigationViewModel.destination?.pan == true ||
                    navigationViewModel.origin?.pan == true)) {
            // Each subscription reads one location result and maps it into a new model.
            findMeUseCase.location
                .map { locationResult ->
                    applyLocation(navigationViewModel, locationResult)
                }
        } else {
            Single.just(navigationViewModel)
        }
    }

    private fun applyLocation(
        navigationViewModel: MapNavigationViewModel, locationResult: LocationResult
    ): MapNavigationViewModel {
        val state = buildState(locationResult)

        // When both endpoints are panned, both receive the same state object.
        val destination = if (navigationViewModel.destination?.pan == true) {
            state
        } else {
            navigationViewModel.destination
        }

        val origin = if (navigationViewModel.origin?.pan == true) {
            state
        } else {
            navigationViewModel.origin
        }

        // A new model is built rather than changing the input; mode, progress and pan are copied
        // over unchanged.
        return MapNavigationViewModel(
            origin,
            destination,
            navigationViewModel.mode,
            navigationViewModel.progress,
            navigationViewModel.pan,
            resolveError(locationResult)
        )
    }

    private fun resolveError(locationResult: LocationResult): ErrorInfo? {
        return when (locationResult) {
            is LocationResult.Success -> {
                // A success without a level means no beacon fix; with GPS for navigation enabled
                // the error notes that GPS is in use.
                if (locationResult.locationDTO.level == null) {
                    if (config.isGpsForNavigationEnabled) {
                        ErrorInfo(NavigationErrorType.NAVIGATION_NO_BEACON_WITH_GPS)
                    } else {
                        ErrorInfo(NavigationErrorType.NAVIGATION_NO_BEACON)
                    }
                } else {
                    null
                }
            }
            is LocationResult.Error -> {
                // Not-found errors from either the beacon or the GPS lookup become the single
                // NAVIGATION_NO_BEACON type; other errors pass through as given.
                if (locationResult.errorInfo.type == NavigationErrorType.BEACON_LOCATION_NOT_FOUND ||
                    locationResult.errorInfo.type == NavigationErrorType.GPS_LOCATION_NOT_FOUND) {
                    ErrorInfo(NavigationErrorType.NAVIGATION_NO_BEACON)
                } else {
                    locationResult.errorInfo
                }
            }
            else -> null
        }
    }

    private fun buildState(locationResult: LocationResult): NavigationLocationViewModel {
        return when (locationResult) {
            is LocationResult.Success -> {
                // With GPS for navigation disabled a GPS fix is not used for routing, so only the
                // pan flag is set, with no route or level.
                if (!config.isGpsForNavigationEnabled &&
                    locationResult.locationDTO.source == LocationSourceType.GPS) {
                    NavigationLocationViewModel(pan = true)
                } else {
                    // A fix without a level falls back to config.defaultLevel; for example, a GPS
                    // fix that reports no level is placed on the default level.
                    NavigationLocationViewModel(
                        location = locationResult.locationDTO.location,
                        level = locationResult.locationDTO.level ?: config.defaultLevel,
                        pan = true
                    )
                }
            }
            else -> {
                // Any result that is not a success still gives a panned state with no location,
                // which replaces the panned endpoint's previous value.
                NavigationLocationViewModel(pan = true)
            }
        }
    }
}
