/*
 * Sets up the beacon component and keeps its scanning state in step with model resets. It passes
 * the delegate manager to the init hook, then builds a BeaconUpdateAction, runs it once and
 * registers it with ModelBootstrap.
 */
package app.beacon

import app.modules.ComponentInitializer
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.model.ModelBootstrap

open class BeaconFeature(private val product: ProductCore, private val init: (BeaconController) -> Unit = {}) : ComponentInitializer<BeaconComponent>() {

    lateinit var updateUseCase: BeaconUpdateAction

    open fun applyInit(beaconDelegateManager: BeaconController) {
        init(beaconDelegateManager)
    }

    override fun initialize(component: BeaconComponent) {
        // The hook runs before the first onModelReset, so whatever it sets up on the manager is in
        // place when scanning is first decided.
        applyInit(component.delegateManager)

        val appInfoProvider: AppInfoProvider = product.getComponent(AppInfoProvider::class.java)
        updateUseCase = BeaconUpdateAction(component, appInfoProvider)
        updateUseCase.onModelReset()
        ModelBootstrap.addListener(updateUseCase)
    }
}
