/*
 * Registers the component's session loader as the app component's filter provider; the lambda
 * reads sessionEvents each time it is called.
 */
package session

import app.extensions.getAppComponent
import app.modules.ComponentInitializer
import app.schedule.AppComponent
import com.pritelor.core.model.ProductCore

open class SessionInjector(private val product: ProductCore) : ComponentInitializer<SessionComponent>() {
    override fun initialize(component: SessionComponent) {
        with(product) {
            getAppComponent<AppComponent>().run {
                setFilterProvider { component.sessionEvents }
            }
        }
    }
}
