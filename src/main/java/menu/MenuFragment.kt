package menu

import androidx.fragment.app.Fragment
import app.menu.ViewHolderFactories
import app.menu.ViewHolderFactory

/** A screen that shows a feature's menu; the schedule module hands out its companion. */
open class MenuFragment : Fragment() {
    companion object : ViewHolderFactory by ViewHolderFactories.DEFAULT
}
