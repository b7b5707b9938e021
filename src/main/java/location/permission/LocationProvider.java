/*
 * Obtains a single device location as an RxJava Observable. requestLocation keeps a weak reference
 * to the activity, then either checks the coarse location permission or asks for it with a
 * rationale, and a denial ends in an IllegalStateException. With permission, the stream checks
 * location settings, which may open a resolution dialog but always continues, then requests
 * updates from the fused provider. It emits at most one fix before completing and fails with a
 * timeout after five seconds without one.
 */
package location.permission;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import com.google.android.gms.common.api.ApiException;

import app.permission.BluetoothHelper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import io.reactivex.CompletableEmitter;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Completable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.tasks.Task;

public class LocationProvider {
    private final FusedLocationProviderClient locationClient;
    private final BluetoothHelper permission;
    private final Context context;
    /**
     * Held weakly so the provider does not keep a finished activity alive; getContext falls back
     * to the application context and resolveResolution does nothing when it has been cleared.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    public LocationProvider(Context context) {
        this.context = context;
        this.permission = new BluetoothHelper("android.permission.ACCESS_COARSE_LOCATION");
        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    private Completable createSettingsCheck() {
        return Completable.create(this::checkLocationSettings);
    }

    private void resolveResolution(ApiException exception) {
        try {
            Activity activity = activityRef.get();
            // Resolution needs a live activity; if it is gone or the error is not resolvable, no
            // dialog is shown and the settings check still completes.
            if (activity != null && exception instanceof ResolvableApiException) {
                ((ResolvableApiException) exception).startResolutionForResult(activity, 34);
            }
        } catch (IntentSender.SendIntentException ignore) {}
    }

    /**
     * Fails with a TimeoutException if nothing arrives within five seconds, the same span as the
     * request's 5000 ms expiration.
     */
    private Observable<Location> fetchLastLocation() {
        return Observable
          .<Location>create(this::requestLocationUpdate)
          .timeout(5L, TimeUnit.SECONDS);
    }

    /**
     * The settings check completes before the permission state is emitted; a false value is
     * filtered out, so the stream then completes with no location instead of failing.
     */
    private Observable<Location> getLocationWithSettings() {
        return createSettingsCheck()
          .andThen(Observable.<Boolean>create(this::fetchLastKnownLocation))
          .filter(LocationProvider::toBoolean)
          .flatMap(this::fetchLocation);
    }

    private LocationRequest createLocationRequest() {
        return new LocationRequest().setPriority(104).setExpirationDuration(5000L);
    }

    private Context getContext() {
        Activity activity = this.activityRef.get();
        return activity != null ? activity : this.context;
    }

    /**
     * Settings failures never reach the emitter: any ApiException is swallowed after the optional
     * resolution, so the chain always moves on to the permission check.
     */
    private void checkSettingsResult(CompletableEmitter emitter, Task<?> task) {
        try {
            task.getResult(ApiException.class);
        } catch (ApiException exception) {
            // Status 6: the user can fix the location settings from a dialog.
            if (exception.getStatusCode() == 6) {
                this.resolveResolution(exception);
            }
        }

        emitter.onComplete();
    }

    private void checkLocationSettings(CompletableEmitter emitter) throws Exception {
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
          .addLocationRequest(this.createLocationRequest())
          .build();
        LocationServices.getSettingsClient(this.getContext())
          .checkLocationSettings(request)
          .addOnCompleteListener(task -> this.checkSettingsResult(emitter, task));
    }

    private void requestLocationUpdate(ObservableEmitter<Location> emitter) throws Exception {
        // Location callbacks are delivered on this looper; a thread without one gets a looper
        // prepared here so that requestLocationUpdates has one to use.
        Looper looper = Looper.myLooper();
        if(looper == null) {
            Looper.prepare();
            looper = Looper.myLooper();
        }

        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locations) {
                if (!emitter.isDisposed()) {
                    Location latestLocation = locations.getLastLocation();
                    if (latestLocation != null) {
                        emitter.onNext(latestLocation);
                    }

                    // Completes after the first result even when it carried no location, so
                    // subscribers receive at most one Location.
                    emitter.onComplete();
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                // Loss of availability ends the stream without a location rather than waiting for
                // the timeout.
                if (!emitter.isDisposed() && !locationAvailability.isLocationAvailable()) {
                    emitter.onComplete();
                }

            }
        };
        // If the update request task fails, its exception is passed to subscribers through
        // onError.
        this.locationClient.requestLocationUpdates(this.createLocationRequest(), callback, looper).addOnFailureListener(emitter::onError);
    }

    private void fetchLastKnownLocation(ObservableEmitter<Boolean> emitter) throws Exception {
        emitter.onNext(this.permission.isAllGranted());
        emitter.onComplete();
    }

    private static boolean toBoolean(Boolean allow) throws Exception {
        return allow;
    }

    private ObservableSource<Location> fetchLocation(Boolean allow) throws Exception {
        return fetchLastLocation();
    }

    /**
     * Runs after the rationale request; a denial becomes an IllegalStateException error rather
     * than an empty stream.
     */
    private ObservableSource<Location> requireLocationPermission(Boolean granted) throws Exception {
        if (!granted) {
            throw new IllegalStateException("Location permission denied");
        }
        return getLocationWithSettings();
    }

    public Observable<Location> requestLocation(Activity activity, String rationaleMessage) {
        this.activityRef = new WeakReference(activity);
        if (this.permission.isAllGranted()) {
            return getLocationWithSettings();
        } else {
            return this.permission.requestWithRationale(activity, rationaleMessage)
              .flatMap(this::requireLocationPermission);
        }
    }
}
