/*
 * Offers one component bundle under the name contact_me. Its provider builds a
 * ContactMeRepositoryImpl over the service that createService returns.
 */
package sessionmodule

import android.content.Context
import app.contactme.provider.ContactMeProvider
import app.modules.ComponentBundle
import app.modules.Module
import app.sessions2.SessionLoader
import com.pritelor.core.model.ProductCore
import contact.ContactMeRepository
import contact.ContactMeRepositoryImpl

/**
 * Registers the contact-me component, its requests sent through the service that the product
 * creates.
 */
class SessionLoaderModule(
    context: Context,
    private val product: ProductCore,
    private val createService: () -> SessionLoader
) : Module {

    override val name: String = "contact_me"

    override val version: String = "1"

    /**
     * Every read of components builds a new array and provider, so the lazily built repository is
     * shared only within one provider object.
     */
    override val components: Array<ComponentBundle<*>>
        get() = arrayOf(ComponentBundle(ContactMeProvider::class, object : ContactMeProvider {
            // createService runs when api is first read, not when the module is built.
            override val api: ContactMeRepository by lazy { ContactMeRepositoryImpl(createService()) }
        }))
}
