/*
 * Builds the beacon objects lazily, since init() does nothing and each getter creates its object
 * on first access. Reading delegateManager first builds the DefaultBeaconController, which needs
 * the DAO manager, the trigger tracker, the notifier (itself built on the tracker), and services
 * taken from the product's push and analytics components.
 */
package app.beacon

import app.analytics.AnalyticsComponent
import app.modules.BaseComponent
import app.push3.PushModule
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.model.GlobalPreferences

open class BeaconComponent(private val product: ProductCore) : BaseComponent {

    private val delegateLazy = lazy { DefaultBeaconDelegateManager(controller) }
    private val stateLazy = lazy { DefaultBeaconController(core, prefs, settings2, product.getComponent(PushModule::class.java).optionalService, product.getComponent(AnalyticsComponent::class.java).analyticsTrackUseCase) }
    private val coreLazy = lazy { BeaconDaoManager() }
    private val prefsLazy = lazy { BeaconTriggerTracker(GlobalPreferences.getInstance()) }
    private val settingsLazy = lazy { BeaconNotifier(prefs) }

    /**
     * This exposes the same DefaultBeaconController held by stateLazy, so the delegate manager
     * reports visits to that controller.
     */
    open val controller: BeaconActionListener
        get() = state

    override fun init() {}

    open val settings2: BeaconNotifier
        get() = settingsLazy.value

    open val delegateManager: BeaconController
        get() = delegateLazy.value

    open val prefs: BeaconTriggerTracker
        get() = prefsLazy.value

    open val core: BeaconDaoManager
        get() = coreLazy.value

    private val state: DefaultBeaconController
        get() = stateLazy.value
}
