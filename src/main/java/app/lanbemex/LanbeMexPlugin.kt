/*
 * Plugs LanbeMex into the app as a named, versioned module. Its extra components pair the LanbeMex
 * module and the map module with instances keyed by their classes.
 */
package app.lanbemex

import android.content.Context
import app.modules.ComponentBundle
import app.modules.Module
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.R
import map.feature.MapFeature
import map.feature.MapModule

public class LanbeMexPlugin(
    context: Context,
    private val product: ProductCore
) : Module {
    override val name: String = "LanbeMex"

    /**
     * Read from a string resource once, at construction.
     */
    override val version: String = context.getString(R.string.lanbemex_version)

    /**
     * The map bundle also carries the initializer that registers the region factory into the map
     * module.
     */
    override val extraComponents: Array<ComponentBundle<*>>
        get() {
            // A new array and a new DefaultLanbeMexModule are built on every read of this property.
            return arrayOf(
                ComponentBundle(LanbeMexModule::class, DefaultLanbeMexModule(product)),
                ComponentBundle(
                    MapModule::class, MapFeature(),
                    LanbeMexComponentCreator(product)
                )
            )
        }
}
