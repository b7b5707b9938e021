/*
 * Describes the push feature as a Module with its name, its version, one bundle that pairs
 * PushModule with its components and starter, and two extra bundles that bind PushScreen and
 * RichPushMessageSpec to their implementations.
 */
package app.push3

import android.content.Context
import app.modules.ComponentBundle
import app.modules.Module
import push.PushScreen
import push.RichPushMessageSpec
import push.RichPushScreen
import app.push.AppComponents
import app.push.ComponentStarter
import app.push.MainComponentFactory
import com.selbero.azimov.R
import com.pritelor.core.model.ProductCore

class PushFeature(
    private val context: Context,
    private val product: ProductCore
) : Module {

    override val name = "Push"
    /**
     * Read once at construction, so version stays the same string for the life of this
     * instance.
     */
    override val version: String = context.getString(R.string.product_version)

    /**
     * A getter, not a stored value, so each read builds a new array holding new AppComponents and
     * ComponentStarter instances.
     */
    override val components: Array<ComponentBundle<*>> get() = arrayOf(
        ComponentBundle(
            clazz = PushModule::class,
            appComponents = AppComponents(),
            starter = ComponentStarter()
        )
    )

    /**
     * Also rebuilt on each read, and RichPushScreen gets the product passed to the constructor.
     */
    override val extraComponents: Array<ComponentBundle<*>> get() = arrayOf(
        ComponentBundle(
            clazz = PushScreen::class,
            appComponents = RichPushScreen(product)
        ),

        ComponentBundle(
            clazz = RichPushMessageSpec::class,
            appComponents = MainComponentFactory()
        )
    )
}
