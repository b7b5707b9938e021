package events

import androidx.fragment.app.DialogFragment

/**
 * Posted on the event bus to have the screen in front show a dialog under the given tag.
 */
class ShowDialogEvent(val dialog: DialogFragment, val tag: String)
