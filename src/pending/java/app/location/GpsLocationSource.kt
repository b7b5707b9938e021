package app.location

import android.annotation.SuppressLint
import app.lanbemex.LanbeMexConfig
import app.location2.LocationDTO
import app.location2.LocationResult2
import app.navigation.error.ErrorInfo
import app.navigation.error.NavigationErrorType
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.selbero.azimov.Controller
import yk.b_2
import yk.d_2

/**
 * Location permission is assumed to be granted before the stream is subscribed.
 */
@SuppressLint("MissingPermission")
class GpsLocationSource(
    val config: LanbeMexConfig
) : LocationSource {
    /**
     * BUFFER keeps every update when the consumer lags, rather than dropping any.
     */
    override val locationStream: es.h_2<LocationResult2> by lazy {
        es.h_2.w(
            ::requestGpsUpdates,
            es.a_2.BUFFER
        ).H0(hs.a_2.a())
    }

    private fun requestGpsUpdates(
        emitter: es.i_2<LocationResult2>,
    ) {
        val locationRequest = LocationRequest.r1()
        locationRequest.w1(100)
        // The update interval is in seconds and is converted to milliseconds; 1000 ms is passed to
        // u1 on the next line.
        locationRequest.v1(config.updateInterval * 1000)
        locationRequest.u1(1000)


        val fusedLocationProviderClient = d_2.a(Controller.getAppContext())

        val locationResult =
            fusedLocationProviderClient?.x(locationRequest, object : b_2() {

                override fun a(availability: LocationAvailability) {
                }

                override fun b(result: LocationResult?) {
                    // Updates are removed only on the next callback after cancellation, so one
                    // more result may arrive first.
                    if (emitter.isCancelled) {
                        fusedLocationProviderClient?.v(this)
                    } else {
                        // A callback without a last location becomes an Error value and the stream
                        // stays open.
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

            }, null)

        // When no request result is returned, one Error is emitted and the stream completes, since
        // no updates will ever arrive.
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
