/*
 * Sets up a RegistrationServiceImpl: it gives the component the service provider, then registers
 * the feature handler when an action registry is found, and finally starts the push-tag listener
 * if there is one. The provider has to be set before anything reads registrationService.
 */
package registration.feature

import app.modules.ComponentInitializer
import registration4.RegistrationRepository as RegistrationService
import com.pritelor.core.model.ProductCore

internal open class RegistrationComponentInitializer(
    private val product: ProductCore,
    private val registrationServiceProvider: () -> RegistrationService
) : ComponentInitializer<RegistrationServiceImpl>() {
    override fun initialize(component: RegistrationServiceImpl) {
        component.setRegistrationServiceProvider(registrationServiceProvider)
        RegistrationModule.findActionComponent(product)?.let {
            it.registry.register(component.createFeatureHandler())
        }
        component.syncCoordinator?.startListening()
    }
}
