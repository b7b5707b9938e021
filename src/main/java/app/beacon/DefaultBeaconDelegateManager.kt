/*
 * Keeps a set of beacon sources and merges their visit events into one stream, which is delivered
 * on the main scheduler to the BeaconActionListener. The user's on/off choice is a global
 * preference: the constructor forces it off without location permission, and requestPermissions
 * stores each outcome. Scanning is allowed only when that flag is set, some beacon is permitted
 * and Bluetooth is on where needed. requestPermissions suspends through a Bluetooth prompt and
 * then a location settings check before it starts the scan.
 */
package app.beacon

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.config.AppConfig
import app.game.GameApi
import app.game.TrackingEvent
import app.res2.R
import app.util.AppLog
import app.util.AppUtil
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.selbero.azimov.Controller
import com.selbero.azimov.model.GlobalPreferences
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.HashSet
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import messages.MessageView
import snackbar.SnackbarBuilder
import app.permission.BluetoothHelper
import schedulers.MainSchedulers
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import visits.BeaconLogEntry

class DefaultBeaconDelegateManager(private val beaconController: BeaconActionListener) : BeaconController {

    /**
     * This holds the sources added by addBeacon; being a set, it keeps one entry when the same
     * instance is added twice.
     */
    private val beacons = HashSet<BeaconManager>()
    /**
     * This is the single fan-in point: each beacon's events are pushed here, and pendingScan
     * relays them to the listener.
     */
    private val visitSubject = PublishSubject.create<BeaconLogEntry>()
    /**
     * This relay subscription stays null until the first startScan, and stopScan disposes it.
     */
    private var pendingScan: Disposable? = null
    /**
     * This holds the per-beacon subscriptions; stopScan uses clear() rather than dispose(), so the
     * container stays usable for the next startScan.
     */
    private val disposables = CompositeDisposable()

    init {
        // beacons stay off without location permission
        if (!BluetoothHelper("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION").isAllGranted()) {
            // This only ever writes false, so a granted permission never turns the flag back on
            // here.
            GlobalPreferences.getInstance().putBoolean(PREF_KEY_ENABLED, false)
        }
    }

    /** Adds a source of visits (the product's, through [BeaconFeature]'s init hook). */
    fun addBeacon(beacon: BeaconManager) {
        synchronized(beacons) { beacons.add(beacon) }
    }

    override fun startScan() {
        // A new relay is made only if none exists or the last one was disposed, so repeated calls
        // do not deliver each visit twice.
        if (pendingScan == null || (pendingScan != null && pendingScan!!.isDisposed)) {
            pendingScan = visitSubject.observeOn(MainSchedulers.observeScheduler()).subscribe { visit -> beaconController.onChanged(visit) }
        }
        synchronized(beacons) {
            for (beacon in beacons) {
                // Only beacons not already running are subscribed. Errors are logged rather than
                // forwarded, so a failing beacon ends only its own subscription, not visitSubject.
                if (!beacon.isRunning) {
                    disposables.add(beacon.events.subscribeOn(MainSchedulers.workScheduler()).subscribe({ visit -> visitSubject.onNext(visit) }, { error -> AppLog.error("DefaultBeaconDelegateManager", error.message) }))
                }
            }
        }

        GameApi.getInstance().post(TrackingEvent.ENABLE_BLUETOOTH)
    }

    override fun stopScan() {
        // Once the relay is disposed, events emitted while beacons stop have no subscriber and are
        // dropped.
        pendingScan?.dispose()
        for (beacon in beacons) {
            beacon.stop()
        }
        disposables.clear()
    }

    override fun isActive(): Boolean {
        // The result is false when the preference was never written.
        return GlobalPreferences.getInstance().getBoolean(PREF_KEY_ENABLED, false)
    }

    override fun isBluetoothEnabled(): Boolean {
        val requiresBluetooth = anyBeaconRequiresBluetooth()
        val bluetoothOn = AppUtil.isBluetoothEnabled()
        // For example, if no beacon requires Bluetooth, the flag is true and one beacon is
        // permitted, the result is true even with Bluetooth off. If the flag is false, the result
        // is false.
        return (!requiresBluetooth || bluetoothOn) && isActive() && hasPermissions()
    }

    override fun requestPermissions(activity: ComponentActivity?, enabled: Boolean, callback: BeaconController.PermissionCallback?) {
        // Enabling is tried only when asked for and hasPermissions() already holds; otherwise
        // scanning stops and false is stored.
        val userEnabled = enabled && hasPermissions()
        // This stores the outcome as the flag and reports it, so the preference and the callback
        // result match.
        val finish: (Boolean) -> Unit = {
            GlobalPreferences.getInstance().putBoolean(PREF_KEY_ENABLED, it)
            callback?.onResult(it)
        }
        if (userEnabled) {
            // A weak reference is used so the pending location check does not keep the activity;
            // enableLocation falls back to the app context if the activity is gone.
            val activityReference = WeakReference<Activity>(activity)

            val job = activity?.lifecycleScope?.launch {
                // The steps run in order, Bluetooth and then location, and both must give true
                // before the scan starts.
                val bluetoothReady = enableBluetooth()
                val locationReady = enableLocation(activityReference)

                if (bluetoothReady && locationReady) {
                    startScan()
                    finish(true)
                } else finish(false)
            }

            // A null activity launches no coroutine, so false is stored and reported at once.
            if (job == null) {
                finish(false)
            }
        } else {
            stopScan()
            finish(userEnabled)
        }
    }

    override fun hasPermissions(): Boolean {
        var permitted = false

        synchronized(beacons) {
            // While the config switch is off nothing counts as permitted; otherwise one permitted
            // beacon is enough, so flags false, true give true.
            if (AppConfig.isBeaconAllEnabled()) {
                for (beacon in beacons) {
                    permitted = permitted or beacon.isPermitted
                }
            }
        }
        return permitted
    }

    /**
     * This suspends until the enable callback answers, and a null answer counts as refused. There
     * is no prompt when no beacon requires Bluetooth or Bluetooth is already on.
     */
    private suspend fun enableBluetooth(): Boolean = suspendCoroutine { cont ->
        if (anyBeaconRequiresBluetooth() && !AppUtil.isBluetoothEnabled()) {
            SnackbarBuilder.create().message(R.string.permission_bluetooth_prompt).duration(MessageView.ToastDuration.SHORT).show()
            AppUtil.enableBluetooth {
                val granted = it != null && it
                cont.resume(granted)
            }
        } else {
            cont.resume(true)
        }
    }

    private suspend fun enableLocation(reference: WeakReference<Activity>): Boolean = suspendCoroutine { cont ->
        val locationManager = Controller.getAppContext().getSystemService(Context.LOCATION_SERVICE) as? LocationManager

        // no location service available
        if (locationManager == null) {
            // A missing location service counts as success, so it does not block enabling.
            cont.resume(true)
            return@suspendCoroutine
        }

        val enabled: Boolean
        // From API 28, isLocationEnabled is used; before that, location counts as on if either the
        // GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            enabled = locationManager.isLocationEnabled
        } else {
            val providerEnabled = isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER)
                    || isProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER)
            enabled = providerEnabled
        }

        if (anyBeaconRequiresLocation() && !enabled) {
            SnackbarBuilder.create().message(R.string.permission_location_prompt).duration(MessageView.ToastDuration.SHORT).show()
            // The default LocationRequest only serves to ask the settings client whether the
            // location settings are satisfied.
            val settingsSpec = LocationSettingsRequest.Builder().addLocationRequest(LocationRequest()).build()
            val task = LocationServices.getSettingsClient(reference.get()
                    ?: Controller.getAppContext()).checkLocationSettings(settingsSpec)

            // Cancel and success both give true; only the failure listener can give false.
            task.addOnCanceledListener(OnCanceledListener { cont.resume(true) })
            task.addOnSuccessListener(OnSuccessListener<LocationSettingsResponse> { cont.resume(true) })
            task.addOnFailureListener(OnFailureListener { error ->
                val activity = reference.get()
                if (error is ResolvableApiException && activity != null) {
                    try {
                        // The resolution dialog is launched and counted as true without waiting
                        // for the user's choice.
                        error.startResolutionForResult(activity, 0)
                        cont.resume(true)
                    } catch (sendError: IntentSender.SendIntentException) {
                        cont.resume(false)
                    }

                } else {
                    // Unresolvable errors, or an activity that is gone, are logged and fail the
                    // location step.
                    AppLog.errorWithThrowable("DefaultBeaconDelegateManager", "Error enabling GPS for beacons", error)
                    cont.resume(false)
                }
            })

        } else {
            cont.resume(true)
        }
    }

    private fun isProviderEnabled(locationManager: LocationManager, provider: String): Boolean {
        var enabled = false
        // Any exception from the provider query counts as disabled.
        try {
            enabled = locationManager.isProviderEnabled(provider)
        } catch (ignored: Exception) {
        }
        return enabled
    }

    private fun anyBeaconRequiresBluetooth(): Boolean {
        synchronized(beacons) { return beacons.any { it.isEnabled } }
    }

    private fun anyBeaconRequiresLocation(): Boolean {
        synchronized(beacons) { return beacons.any { it.isSupported } }
    }

    companion object {

        /**
         * This global preference key holds the on/off flag used by the constructor, isActive and
         * requestPermissions.
         */
        private const val PREF_KEY_ENABLED = "com.pritelor.beacon.PREF_KEY_ENABLED"
    }
}
