/*
 * The inbox screen's route, fragment and menu style, and a factory for the inbox's view model.
 * That factory gets its data from the push module found in the product.
 */
package push

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.menu.ViewHolderFactory
import app.push3.PushModule
import com.pritelor.core.model.ProductCore
import inbox.InboxViewModelFactory
import inbox.MessageViewModelTransformer
import menu.MenuStyles
import push.inbox.PushInboxFragment

/**
 * The push inbox screen at "/richpush": the inbox's messages from the push module's provider.
 */
open class RichPushScreen(private val product: ProductCore) : PushScreen {
    override fun getPath() = "/richpush"

    override fun createFragment(): Fragment = PushInboxFragment()

    override fun createViewHolderFactory(): ViewHolderFactory = MenuStyles.standard

    /**
     * The push module is looked up on each call, so every call builds a new factory with a new
     * transformer.
     */
    override fun createPushPresenter(): ViewModelProvider.Factory =
        InboxViewModelFactory(product.getComponent(PushModule::class.java).pushProvider, MessageViewModelTransformer())
}
