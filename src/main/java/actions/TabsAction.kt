package actions

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.events.Nav
import app.model.types.FragmentMode
import app.ui.details.FragmentHost

/**
 * A request to show a screen, posted on the EventBus (DualPanelActivity.onReplaceFragment) or
 * handed to the panel controller: from a Nav, whose fragment is made once on first use, or from a
 * fragment ready to show in the given mode.
 */
open class TabsAction private constructor(val nav: Nav?, fragment: Fragment?, mode: FragmentMode?) {

    constructor(nav: Nav) : this(nav, null, null)

    constructor(fragment: Fragment, mode: FragmentMode) : this(null, fragment, mode)

    val fragment: Fragment? by lazy { fragment ?: nav?.createFragment() }

    /** The given mode, else the one the fragment asks for; a plain fragment opens as a master. */
    val mode: FragmentMode by lazy { mode ?: (this.fragment as? FragmentHost)?.options ?: FragmentMode.MASTER }

    val args: Bundle?
        get() = fragment?.arguments

    /** False once the history is cleared: the screen then stays off the back stack. */
    var isNewTask = true
        private set

    @get:JvmName("isAddToBackStack")
    val addToBackStack = true

    var isAnimated = true

    var isFullScreen = false
        private set

    fun clearHistory() {
        isNewTask = false
    }

    fun setFullScreen() {
        isFullScreen = true
    }
}
