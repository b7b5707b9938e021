package app.lanbemex

import app.extensions.getScreenComponent
import app.modules.ComponentInitializer
import com.pritelor.core.model.ProductCore
import map.feature.MapModule

/**
 * Registers the deep map creator with the map component.
 */
public class LanbeMexComponentCreator(
    private val product: ProductCore
) : ComponentInitializer<MapModule>() {
    /**
     * The factory is registered under the TelroLinCreator class name, so lookups must use that same
     * key.
     */
    override fun initialize(component: MapModule) {
        component.creatorRegistry.register(
            TelroLinCreator::class.java.name,
            MapRegionFragmentFactory(product.getScreenComponent(LanbeMexModule::class))
        )
    }
}
