/*
 * Answers the device-state questions LocationPermissionHelper asks by reading live system state on
 * every property access: Bluetooth status, location permissions, BLE hardware support, location
 * services, the beacon component's activity and network availability. Nothing is cached, so each
 * read reflects the device at that moment.
 */
package app.location2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import app.beacon.BeaconComponent
import app.util.ApiSigning
import app.util.AppUtil
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Controller
import app.permission.BluetoothHelper

/**
 * Location permissions helper
 */
class AndroidLocationPermissionHelper : LocationPermissionHelper {

    override val isBluetoothEnabled: Boolean
        get() = AppUtil.isBluetoothEnabled()

    /**
     * Checks fine and coarse location together through BluetoothHelper's isAllGranted.
     */
    override val isFineLocationGranted: Boolean
        get() = BluetoothHelper(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).isAllGranted

    override val isBluetoothLeSupported: Boolean
        get() = Controller.getAppContext().packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    override val isLocationServicesEnabled: Boolean
        get() {
            // If the service is missing or is not a LocationManager, the safe cast yields null and
            // location services are reported as disabled instead of throwing.
            val locationManager = Controller.getAppContext().getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                    ?: return false
            return LocationManagerCompat.isLocationEnabled(locationManager)
        }

    /**
     * The beacon component is looked up again on each read.
     */
    override val isBeaconEnabled: Boolean
        get() = ProductCore.getInstance().getComponent(BeaconComponent::class.java).delegateManager.isActive

    override val isInternetEnabled: Boolean
        get() = ApiSigning.isNetworkAvailable()
}
