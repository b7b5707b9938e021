/*
 * Combines a beacon and a GPS data source into one LocationSource and gates each behind
 * configuration and device checks. Each gate is a getter, so the checks run again whenever
 * location or locationStream is read. A failed check yields a one-item error stream in place of
 * the source. location takes the first beacon result and falls back to GPS only when the beacon
 * fix is missing or beacon data is turned off. locationStream merges both sources, drops setup
 * errors, uses preferLocation to choose between the kept result and each new one, then suppresses
 * repeats.
 */
package app.location2

import app.lanbemex.LanbeMexConfig
import app.location.LocationSource as LocationDataSource
import app.location.LocationSourceType
import app.location2.LocationResult
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import location.ErrorInfo
import location.NavigationErrorType

/**
 * Location repository for BLE beacon and GPS
 */
class LocationRepository(
        private val beaconDataSource: LocationDataSource,
        private val gpsDataSource: LocationDataSource,
        private val locationPermissionHelper: LocationPermissionHelper,
        private val config: LanbeMexConfig) : LocationSource {

    /**
     * Checks run in order and the first failure decides the error: with location services and
     * Bluetooth both off, LOCATION_SERVICES_DISABLED is emitted, never BLUETOOTH_DISABLED.
     */
    private val beaconStream: Flowable<LocationResult>
        get() {
            return when {
                !config.isBeaconDataSourceEnabled -> errorStream(NavigationErrorType.BEACON_DATA_SOURCE_DISABLED)
                !locationPermissionHelper.isLocationServicesEnabled -> errorStream(NavigationErrorType.LOCATION_SERVICES_DISABLED)
                !locationPermissionHelper.isFineLocationGranted -> errorStream(NavigationErrorType.ACCESS_FINE_LOCATION)
                !locationPermissionHelper.isBluetoothLeSupported -> errorStream(NavigationErrorType.BLUETOOTH_NOT_SUPPORTED)
                !locationPermissionHelper.isBeaconEnabled -> errorStream(NavigationErrorType.BEACON_DISABLED)
                !locationPermissionHelper.isBluetoothEnabled -> errorStream(NavigationErrorType.BLUETOOTH_DISABLED)
                !locationPermissionHelper.isInternetEnabled -> errorStream(NavigationErrorType.INTERNET_DISABLED)
                else -> beaconDataSource.locationStream
            }
        }

    /**
     * GPS needs only the config flag, location services and fine location. Its results are moved
     * onto the IO scheduler, while beacon results arrive on whatever thread their source uses.
     */
    private val gpsStream: Flowable<LocationResult>
        get() {
            return when {
                !config.isGpsDataSourceEnabled -> errorStream(NavigationErrorType.GPS_DATA_SOURCE_DISABLED)
                !locationPermissionHelper.isLocationServicesEnabled -> errorStream(NavigationErrorType.LOCATION_SERVICES_DISABLED)
                !locationPermissionHelper.isFineLocationGranted -> errorStream(NavigationErrorType.ACCESS_FINE_LOCATION)
                else -> gpsDataSource.locationStream.observeOn(Schedulers.io())
            }
        }

    /**
     * Emits the error as a normal item and then completes, not as an Rx error, so the operators
     * downstream treat it like any other result.
     */
    private fun errorStream(locationError: NavigationErrorType): Flowable<LocationResult> =
            Flowable.just(LocationResult.Error(ErrorInfo(locationError)))

    /**
     * Used by locationStream's scan: previousLocation is the result kept so far, and the return
     * value becomes the new kept result.
     */
    private fun preferLocation(previousLocation: LocationResult, newLocation: LocationResult): LocationResult {
        return if (previousLocation is LocationResult.Success && newLocation is LocationResult.Error) { // prefer success
            val successTimeout = TimeUnit.SECONDS.toMillis(config.locationTimeoutSeconds)
            // A success outlives a later error only while the fix is younger than
            // locationTimeoutSeconds, measured from the fix's own time. For example, with 30 s and
            // a fix taken 45 s ago, the error wins.
            if (System.currentTimeMillis() - previousLocation.locationDTO.location.time > successTimeout) { // old success, prefer error
                newLocation
            } else {
                previousLocation
            }
        } else if (previousLocation is LocationResult.Success
                && previousLocation.locationDTO.source == LocationSourceType.BEACON
                && newLocation is LocationResult.Success) { // prefer beacon
            if (newLocation.locationDTO.source == LocationSourceType.GPS) {
                val beaconPriority = TimeUnit.SECONDS.toMillis(config.beaconPrioritySeconds)
                // Compares the two fix times, not the clock. With beaconPrioritySeconds at 10, a
                // GPS fix 12 s newer than the kept beacon fix replaces it, while one 8 s newer
                // does not.
                if (newLocation.locationDTO.location.time - previousLocation.locationDTO.location.time > beaconPriority) { // old beacon, prefer gps
                    newLocation
                } else {
                    previousLocation
                }
            } else {
                // Any non-GPS success replaces a kept beacon success.
                newLocation
            }
        } else {
            // Reached for a kept error, or for a kept non-beacon success followed by a success, so
            // a GPS fix holds no priority over a beacon fix.
            newLocation // prefer new
        }
    }

    /**
     * Yields the first value that comes out of flatMapSingle. If beaconStream completes empty, the
     * first() below supplies BEACON_LOCATION_NOT_FOUND.
     */
    override val location: Single<LocationResult>
        get() = beaconStream
                .flatMapSingle { result ->
                    if (result is LocationResult.Error) { // error
                        // Only a missing beacon fix or beacon data turned off in config falls back
                        // to GPS. Every other beacon error, such as Bluetooth being off, is
                        // returned without trying GPS.
                        if (result.errorInfo.type == NavigationErrorType.BEACON_LOCATION_NOT_FOUND ||
                                result.errorInfo.type == NavigationErrorType.BEACON_DATA_SOURCE_DISABLED) {  // beacon location not found or disabled
                            // GPS_DATA_SOURCE_DISABLED is filtered out, so with GPS off in config
                            // the stream ends empty and first() supplies GPS_LOCATION_NOT_FOUND.
                            // Other GPS errors, such as missing permission, pass through as they
                            // are.
                            gpsStream
                                    .filter { it !is LocationResult.Error || it.errorInfo.type != NavigationErrorType.GPS_DATA_SOURCE_DISABLED }
                                    .first(LocationResult.Error(ErrorInfo(NavigationErrorType.GPS_LOCATION_NOT_FOUND)))
                        } else {
                            Single.just<LocationResult>(result)
                        }
                    } else {
                        Single.just<LocationResult>(result)
                    }
                }
                .first(LocationResult.Error(ErrorInfo(NavigationErrorType.BEACON_LOCATION_NOT_FOUND)))

    /**
     * Each read builds a new merged stream and reruns both sets of checks.
     */
    override val locationStream: Flowable<LocationResult>
        get() = Flowable.merge(beaconStream, gpsStream)
                .filter {
                    // Only successes and the two not-found errors reach scan. Setup errors such as
                    // BLUETOOTH_DISABLED are dropped here and never appear in this stream, and any
                    // error that scan keeps is then reported as NO_LOCATION.
                    when (it) {
                        is LocationResult.Success -> true
                        is LocationResult.Error -> it.errorInfo.type == NavigationErrorType.GPS_LOCATION_NOT_FOUND ||
                                it.errorInfo.type == NavigationErrorType.BEACON_LOCATION_NOT_FOUND
                    }
                }
                .scan { previousLocation, newLocation ->
                    preferLocation(previousLocation, newLocation)
                }
                .map { if (it is LocationResult.Error) LocationResult.Error(ErrorInfo(NavigationErrorType.NO_LOCATION)) else it }
                .distinctUntilChanged { previous, current ->
                    when {
                        // Successes match on level and coordinates only, so the same position with
                        // a newer time is not emitted again. After the map every error is
                        // NO_LOCATION, so consecutive errors collapse into one.
                        previous is LocationResult.Success && current is LocationResult.Success ->
                            previous.locationDTO.isSameLocation(current.locationDTO)
                        previous is LocationResult.Error && current is LocationResult.Error ->
                            previous.errorInfo.type == current.errorInfo.type
                        else -> false
                    }
                }
}
