package app.location2

/**
 * The device state that finding the user's location depends on, read fresh on each access.
 */
interface LocationPermissionHelper {
    val isBluetoothEnabled: Boolean
    val isFineLocationGranted: Boolean
    val isBluetoothLeSupported: Boolean
    val isLocationServicesEnabled: Boolean
    val isBeaconEnabled: Boolean
    val isInternetEnabled: Boolean
}
