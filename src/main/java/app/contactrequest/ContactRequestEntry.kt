/*
 * Route entry for the contact request screen: it answers the path /contact_request, registers no
 * sub-routes, uses the standard menu styles and returns a new ContactMeFragment on every
 * createFragment call.
 */
package app.contactrequest

import androidx.fragment.app.Fragment
import menu.MenuStyles
import app.menu.ViewHolderFactory
import com.pritelor.core.model.ProductCore
import app.contactme.provider.ContactMeProvider

class ContactRequestEntry(private val product: ProductCore) : ContactRequestRoute {
    private val contactMeProvider = lazy { product.getComponent(ContactMeProvider::class.java) }

    override fun getPath(): String = "/contact_request"

    override fun registerRoutes() {
    }

    override fun createViewHolderFactory(): ViewHolderFactory {
        return MenuStyles.standard
    }

    override fun createFragment(): Fragment {
        return ContactMeFragment()
    }
}
