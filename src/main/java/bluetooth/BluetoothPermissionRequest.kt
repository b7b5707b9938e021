/*
 * Checks for and requests the Bluetooth scan and connect runtime permissions from a fragment on
 * Android 12 (API S) and above. On older versions they count as granted. The fragment's permission
 * result comes back through onRequestPermissionsResult.
 */
package bluetooth

import android.Manifest
import android.os.Build

import androidx.fragment.app.Fragment

import app.permission.BluetoothHelper

class BluetoothPermissionRequest(
    private val requestCode: Int,
    private val requestRationale: String,
) {
    private lateinit var bluetoothHelper: BluetoothHelper

    /**
     * The helper is assigned only on S and above. hasPermissions short-circuits below S, so
     * requestPermissions never reaches the helper there.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bluetoothHelper = BluetoothHelper(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
            )
        }
    }

    fun requestPermissions(fragment: Fragment): Boolean {
        var granted = true
        if (hasPermissions() == false) {
            bluetoothHelper.checkAndRequest(requestRationale, fragment, requestCode)
            granted = hasPermissions()
        }

        return granted
    }

    fun hasPermissions(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || bluetoothHelper.isAllGranted()
    }

    /**
     * Returns null when the request code belongs to another request, so callers can tell a result
     * that is not theirs from a denial.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Boolean? {
        var granted: Boolean? = null
        if (requestCode == this.requestCode) {
            granted = bluetoothHelper.allResultsGranted(grantResults)
        }

        return granted
    }
}
