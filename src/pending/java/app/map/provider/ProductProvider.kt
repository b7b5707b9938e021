package app.map.provider

import app.sync.AttendeeApi
import app.sync.LoginFlow
import com.pritelor.core.model.ProductCore
import components.ProviderComponent
import resources.ProductResourceProvider
import resources.ResourceProvider
import routing.Navigator

open class ProductProvider(private val product: ProductCore) : ProviderComponent {

    override fun createPresenter(): AttendeeApi {
        return createDefaultNavigator()
    }

    override fun getProvider(): ResourceProvider {
        val navigator = findNavigator()
        return ProductResourceProvider(product, navigator)
    }

    /**
     * Default navigator used whenever the shared AttendeeApi instance is not itself a Navigator;
     * also what createPresenter returns.
     */
    protected open fun createDefaultNavigator(): LoginFlow = LoginFlow()

    /**
     * Prefers the shared AttendeeApi instance when it can navigate, so both calls reach the same
     * object instead of a fresh LoginFlow.
     */
    open fun findNavigator(): Navigator {
        val client: AttendeeApi = AttendeeApi.getInstance()
        return if (client is Navigator) {
            client
        } else {
            createDefaultNavigator()
        }
    }

    override fun onCleared() {
    }
}
