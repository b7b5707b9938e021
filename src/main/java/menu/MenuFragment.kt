package menu

import androidx.fragment.app.Fragment

/** A screen that shows a feature's menu; the schedule module hands out its companion. */
open class MenuFragment : Fragment() {
    companion object
}
