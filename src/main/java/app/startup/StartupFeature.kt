package app.startup

import androidx.fragment.app.Fragment
import app.features.ComponentHolder
import app.menu.ViewHolderFactory
import menu.MenuStyles
import com.pritelor.core.model.CoreModel

/**
 * The start as a feature: its status tells the core whether the start still holds back the
 * deferred initializers (CoreModel.initDeferredIfNeeded). Nothing in the app holds the start, so
 * the status never blocks; the start's screen is the product's home screen.
 */
open class StartupFeature : ComponentHolder {

    open val status: Status = Status(false)

    override fun getPath(): String = "/startup"

    override fun createFragment(): Fragment = CoreModel.getInstance().createHomeFragment()

    override fun createViewHolderFactory(): ViewHolderFactory = MenuStyles.standard

    class Status(val isBlocking: Boolean)
}
