/*
 * Builds an AlertDialog from the fragment's argument bundle. Builder fills a Bundle under the
 * three private keys, and the caller must set that bundle as the fragment's arguments before it is
 * shown, because requireArguments throws when there are none.
 */
package alerts

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A plain alert: the title, message and button text that its arguments carry (made by [Builder]);
 * the button closes it.
 */
class AlertDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setMessage(args.getInt(MESSAGE))
            .setPositiveButton(args.getString(POSITIVE_BUTTON), null)
            .create()
    }

    class Builder {
        private val args = Bundle()
        fun title(title: String) = apply { args.putString(TITLE, title) }
        fun positiveButton(text: String) = apply { args.putString(POSITIVE_BUTTON, text) }
        /**
         * The message is a string resource id, not text, and is read back with getInt, unlike the
         * title and button strings.
         */
        fun message(textRes: Int) = apply { args.putInt(MESSAGE, textRes) }
        fun build(): Bundle = args
    }

    private companion object {
        const val TITLE = "title"
        const val MESSAGE = "message"
        const val POSITIVE_BUTTON = "positive_button"
    }
}
