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
import app.res2.R
import com.pritelor.core.model.ProductCore

class PushFeature(
    private val context: Context,
    private val product: ProductCore
) : Module {

    private val name = "Push"
    /**
     * Read once at construction, so getVersion returns the same string for the life of this
     * instance.
     */
    private val version = context.getString(R.string.product_version)

    override fun getName(): String = name

    /**
     * Registers PushModule with its app components and starter; these are the module's primary
     * components.
     */
    override fun getComponents(): Array<ComponentBundle<*>> = arrayOf(
        ComponentBundle(
            clazz = PushModule::class,
            appComponents = AppComponents(),
            starter = ComponentStarter()
        )
    )

    /**
     * Maps the push screen and rich message spec types to the implementations that serve them.
     */
    override fun getExtraComponents(): Array<ComponentBundle<*>> = arrayOf(
        ComponentBundle(
            clazz = PushScreen::class,
            appComponents = RichPushScreen(product)
        ),

        ComponentBundle(
            clazz = RichPushMessageSpec::class,
            appComponents = MainComponentFactory()
        )
    )

    override fun getVersion(): String = version
}
