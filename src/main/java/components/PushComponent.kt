package components

import com.selbero.azimov.Controller
import com.selbero.azimov.R

/**
 * The push screens' texts: the message screen's empty state, and the inbox's empty and failed
 * states.
 */
open class PushComponent {
    open val emptyTitle: String
        get() = Controller.getAppContext().getString(R.string.push_message_empty_title)

    open val emptyMessage: String
        get() = Controller.getAppContext().getString(R.string.push_message_empty_message)

    open fun emptyText(): String = Controller.getAppContext().getString(R.string.push_inbox_empty)

    open fun alternateEmptyText(): String = Controller.getAppContext().getString(R.string.push_inbox_error)
}
