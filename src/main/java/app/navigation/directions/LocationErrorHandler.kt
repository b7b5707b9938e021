/*
 * Turns a navigation error into a single response for the user. Most error types show a one-button
 * dialog with a message from the config. A missing location permission starts a permission
 * request, and a disabled beacon offers to request permissions. The listener passed with the error
 * is kept and called only when something may have been resolved: after the beacon permission
 * request returns, or when the location permission result arrives fully granted. For the location
 * case to finish, permission results must be passed back through onPermissionResult.
 */
package app.navigation.directions

import android.app.AlertDialog
import androidx.fragment.app.Fragment
import app.beacon.BeaconComponent
import app.lanbemex.LanbeMexConfig
import app.lanbemex.R
import com.pritelor.core.model.ProductCore
import location.ErrorInfo
import location.NavigationErrorType
import app.permission.BluetoothHelper

class LocationErrorHandler(
  private val fragment: Fragment,
  private val config: LanbeMexConfig
) {
  /**
   * Replaced on every handleLocationError call, so a callback still pending from an earlier error
   * notifies the newest listener.
   */
  private var listener: ResolutionListener? = null
  /**
   * Asks for fine and coarse location together; the request is sent with
   * PERMISSION_LOCATION_REQUEST_ID so its result can be matched later.
   */
  private val permissionHelper = BluetoothHelper("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")

  private fun showNoBeaconDialog() {
    AlertDialog.Builder(fragment.context)
      .setMessage(config.noBeaconMessage)
      .setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
      .create().show()
  }

  private fun showNoBeaconWithGpsDialog() {
    AlertDialog.Builder(fragment.context)
      .setMessage(config.noBeaconWithGpsMessage)
      .setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
      .create().show()
  }

  /**
   * The OK button asks the beacon component to request its permissions, and its completion
   * callback ignores the outcome and always notifies the listener. Cancel only closes the dialog,
   * without notifying.
   */
  private fun showBeaconDisabledDialog() {
    AlertDialog.Builder(fragment.context)
      .setMessage(config.beaconDisabledMessage)
      .setPositiveButton(fragment.getString(R.string.ok)) { _, _ ->
        ProductCore.getInstance()
          .getComponent(BeaconComponent::class.java)
          .delegateManager
          .requestPermissions(fragment.activity, true) { _ ->
            listener?.onResolved()
          }
      }
      .setNegativeButton(fragment.getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
      .create().show()
  }

  private fun showBluetoothDisabledDialog() {
    AlertDialog.Builder(fragment.context)
      .setMessage(config.bluetoothDisabledMessage)
      .setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
      .create().show()
  }

  private fun showBluetoothNotSupportedDialog() {
    AlertDialog.Builder(fragment.context)
      .setMessage(config.bluetoothNotSupportedMessage)
      .setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
      .create().show()
  }

  private fun requestLocationPermission() {
    permissionHelper.checkAndRequest(config.locationPermissionMessage, fragment, PERMISSION_LOCATION_REQUEST_ID)
  }

  private fun showInternetDisabledDialog() {
    AlertDialog.Builder(fragment.context)
      .setMessage(config.internetDisabledMessage)
      .setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
      .create().show()
  }

  private fun showLocationServicesDisabledDialog() {
    AlertDialog.Builder(fragment.context)
      .setMessage(config.locationServicesDisabledMessage)
      .setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
      .create().show()
  }

  private fun showLocationNotFoundDialog() {
    AlertDialog.Builder(fragment.context)
      .setMessage(config.locationNotFoundMessage)
      .setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
      .create().show()
  }

  /**
   * Results for any other request code are ignored. A denial is handed to the helper along with
   * the activity, and the listener is not called.
   */
  fun onPermissionResult(requestCode: Int, grantResults: IntArray) {
    if(requestCode == PERMISSION_LOCATION_REQUEST_ID) {
      if(permissionHelper.allResultsGranted(grantResults)) {
        listener?.onResolved()
      } else {
        permissionHelper.handleResult(grantResults, fragment.activity)
      }
    }
  }

  fun handleLocationError(error: ErrorInfo, listener: ResolutionListener) {
    this.listener = listener
    // Location-not-found from beacons and from GPS share one dialog. Types not listed reach the
    // empty branch: nothing is shown, though the listener has already been stored.
    when(error.type) {
      NavigationErrorType.NAVIGATION_NO_BEACON_WITH_GPS -> showNoBeaconWithGpsDialog()
      NavigationErrorType.BEACON_LOCATION_NOT_FOUND, NavigationErrorType.GPS_LOCATION_NOT_FOUND -> showLocationNotFoundDialog()
      NavigationErrorType.NAVIGATION_NO_BEACON -> showNoBeaconDialog()
      NavigationErrorType.LOCATION_SERVICES_DISABLED -> showLocationServicesDisabledDialog()
      NavigationErrorType.ACCESS_FINE_LOCATION -> requestLocationPermission()
      NavigationErrorType.BEACON_DISABLED -> showBeaconDisabledDialog()
      NavigationErrorType.BLUETOOTH_DISABLED -> showBluetoothDisabledDialog()
      NavigationErrorType.BLUETOOTH_NOT_SUPPORTED -> showBluetoothNotSupportedDialog()
      NavigationErrorType.INTERNET_DISABLED -> showInternetDisabledDialog()
      else -> {}
    }
  }

  interface ResolutionListener {
    fun onResolved()
  }

  companion object {
    private const val PERMISSION_LOCATION_REQUEST_ID = 1
  }
}
