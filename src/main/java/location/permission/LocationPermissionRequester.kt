package location.permission

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.selbero.azimov.Controller

/**
 * Asks for the location permission under one request code: the rationale first, then the system
 * request; a denial is answered with the denied text and a way to the app's settings.
 */
class LocationPermissionRequester(
    private val requestCode: Int,
    private val title: String,
    private val rationale: String,
    private val denied: String,
    private val settings: String
) {
    private val permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    fun hasLocationPermission(): Boolean = ContextCompat.checkSelfPermission(
        Controller.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED

    /**
     * Shows the rationale; its positive button makes the system request, whose result comes back
     * to the fragment under this request code.
     */
    fun showRationale(fragment: Fragment) {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(title)
            .setMessage(rationale)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                fragment.requestPermissions(permissions, requestCode)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Null when the code belongs to another request; else whether the permission was granted. A
     * denial shows the denied text with a button to the app's settings.
     */
    fun onRequestPermissionsResult(fragment: Fragment, requestCode: Int, grantResults: IntArray): Boolean? {
        if (requestCode != this.requestCode) {
            return null
        }
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (!granted) {
            AlertDialog.Builder(fragment.requireContext())
                .setTitle(denied)
                .setPositiveButton(settings) { _, _ ->
                    fragment.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + fragment.requireContext().packageName)
                        )
                    )
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
        return granted
    }
}
