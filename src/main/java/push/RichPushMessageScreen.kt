package push

import androidx.fragment.app.Fragment
import app.menu.ViewHolderFactory
import app.push.MessageFragment
import menu.MenuStyles

/**
 * The rich push message screen at "/richpushmessage" (the message id is the nav's serial).
 */
abstract class RichPushMessageScreen : RichPushMessageSpec {
    override fun getPath() = "/richpushmessage"

    override fun createFragment(): Fragment = MessageFragment()

    override fun createViewHolderFactory(): ViewHolderFactory = MenuStyles.standard
}
