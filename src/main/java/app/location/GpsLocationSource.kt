/*
 * Wraps fused location provider updates in a Flowable of location results. Subscribing runs
 * requestGpsUpdates on the main thread. It builds a high-accuracy request at config.updateInterval
 * and registers a callback that turns each result into a GPS-tagged Success or a not-found Error.
 * Removal of that callback is tied to cancellation. Results are buffered without limit when
 * downstream is slower than the provider.
 */
package app.location

import android.annotation.SuppressLint
import app.lanbemex.LanbeMexConfig
import app.location2.LocationDTO
import app.location2.LocationResult as LocationResult2
import location.ErrorInfo
import location.NavigationErrorType
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.selbero.azimov.Controller
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter

@SuppressLint("MissingPermission")
class GpsLocationSource(
    val config: LanbeMexConfig
) : LocationSource {
    override val locationStream: Flowable<LocationResult2> by lazy {
        // Lazy, so all callers share this one Flowable, but the Flowable is cold: each
        // subscription runs requestGpsUpdates again and registers its own callback.
        Flowable.create(
            ::requestGpsUpdates,
            BackpressureStrategy.BUFFER
        ).subscribeOn(AndroidSchedulers.mainThread())
    }

    private fun requestGpsUpdates(
        emitter: FlowableEmitter<LocationResult2>,
    ) {
        val locationRequest = LocationRequest.create()
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        // The update interval is in seconds and is converted to milliseconds; 1000 ms is passed to
        // setFastestInterval on the next line.
        locationRequest.setInterval(config.updateInterval * 1000)
        locationRequest.setFastestInterval(1000)


        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(Controller.getAppContext())

        val locationCallback =
            object : LocationCallback() {

                override fun onLocationAvailability(availability: LocationAvailability) {
                }

                override fun onLocationResult(result: LocationResult?) {
                    // Updates are removed on cancellation; a result that still arrives afterwards
                    // removes them again and is not emitted.
                    if (emitter.isCancelled) {
                        fusedLocationProviderClient?.removeLocationUpdates(this)
                    } else {
                        // A missing result or lastLocation is emitted as an Error value rather
                        // than through onError, so the stream stays open for later updates.
                        if(result != null && result.lastLocation != null) {
                            val location = result.lastLocation

                            emitter.onNext(
                                LocationResult2.Success(
                                    LocationDTO(
                                        location,
                                        null,
                                        LocationSourceType.GPS
                                    )
                                )
                            )
                        } else {
                            emitter.onNext(
                                LocationResult2.Error(
                                    ErrorInfo(
                                        NavigationErrorType.GPS_LOCATION_NOT_FOUND
                                    )
                                )
                            )
                        }
                    }
                }

            }

        // A null Looper makes the provider call back on the calling thread's Looper, which the
        // subscribeOn above makes the main thread.
        val locationResult =
            fusedLocationProviderClient?.requestLocationUpdates(locationRequest, locationCallback, null)

        // Registered after the request, so disposing the subscription unregisters this callback
        // from the provider.
        emitter.setCancellable {
            fusedLocationProviderClient?.removeLocationUpdates(locationCallback)
        }

        // With no Task from the request, a single not-found Error is emitted and the stream
        // completes, which also runs the cancellable set above.
        if (locationResult == null) {
            emitter.onNext(
                LocationResult2.Error(
                    ErrorInfo(
                        NavigationErrorType.GPS_LOCATION_NOT_FOUND
                    )
                )
            )

            emitter.onComplete()
        }
    }
}
