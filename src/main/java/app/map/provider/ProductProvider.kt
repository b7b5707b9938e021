/*
 * Supplies an AttendeeApi and a ResourceProvider for one product. getApi returns whatever
 * createDefaultNavigator builds, so LoginFlow must serve as both AttendeeApi and LoginHandler.
 * getProvider pairs the product with a LoginHandler that findNavigator chooses.
 */
package app.map.provider

import app.sync.AttendeeApi
import app.sync.LoginFlow
import com.pritelor.core.model.ProductCore
import app.di.DefaultComponentProvider
import app.di.ResourceProvider
import contactme.api.ProviderComponent
import v4.LoginHandler

open class ProductProvider(private val product: ProductCore) : ProviderComponent {

    override fun getApi(): AttendeeApi {
        return createDefaultNavigator()
    }

    override fun getProvider(): ResourceProvider {
        val navigator = findNavigator()
        return DefaultComponentProvider(product, navigator)
    }

    /**
     * Default navigator used whenever the shared AttendeeApi instance is not itself a Navigator;
     * also what getApi returns.
     */
    protected open fun createDefaultNavigator(): LoginFlow = LoginFlow()

    open fun findNavigator(): LoginHandler {
        val client: AttendeeApi = AttendeeApi.getInstance()
        // Reuses the shared singleton only when it already implements LoginHandler. Otherwise a
        // new default navigator is built on each call.
        return if (client is LoginHandler) {
            client
        } else {
            createDefaultNavigator()
        }
    }

    override fun onDestroy() {
    }
}
