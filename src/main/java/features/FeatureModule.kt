package features

import android.content.Context
import app.contactrequest.ContactRequestEntry
import app.contactrequest.ContactRequestRoute
import app.modules.ComponentBundle
import app.modules.Module
import com.pritelor.core.model.ProductCore

/**
 * The proxy product's screens that ProxyServiceFactory registers beside its components: the
 * contact-request form, the ContactRequestRoute feature whose path ContactRequestItem opens (its
 * requests go through the contact-me component that SessionLoaderModule registers).
 */
class FeatureModule(context: Context, private val product: ProductCore) : Module {

    override val name: String = "features"

    override val version: String = "1"

    override val extraComponents: Array<ComponentBundle<*>>
        get() = arrayOf(ComponentBundle(ContactRequestRoute::class, ContactRequestEntry(product)))
}
