/*
 * On each model reset, starts beacon scanning when isBluetoothEnabled() allows it and stops it
 * otherwise. Starting also loads trigger tracking for the current account.
 */
package app.beacon

import com.pritelor.core.model.AppInfoProvider
import com.selbero.azimov.model.ModelBootstrap

open class BeaconUpdateAction(private val beaconComponent: BeaconComponent, private val appInfoProvider: AppInfoProvider) : ModelBootstrap.ModelListener {

    override fun onModelReset() {
        val delegateManager = beaconComponent.delegateManager
        if (delegateManager.isBluetoothEnabled()) {
            delegateManager.startScan()
            beaconComponent.prefs.loadForUser(appInfoProvider.appInfo.accountId)
        } else {
            delegateManager.stopScan()
        }
    }
}
