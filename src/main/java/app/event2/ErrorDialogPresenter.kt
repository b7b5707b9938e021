/*
 * Shows alert dialogs for failed event access, choosing the title, message and buttons from the
 * EventAccessResult it is given. Most results go through showErrorDialog, while the upgrade case
 * builds its own dialog from MultiEventStrings. Each dialog sends both button presses and
 * cancellation to the caller's optional listener, so the caller hears of every way the dialog is
 * dismissed.
 */
package app.event2

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.event.EventAccessResult
import app.localization.LocalizedStrings
import app.multievent.MultiEventComponent
import app.multievent.MultiEventStrings
import app.res2.StringRes
import app.strings.StringUtil
import app.util.ApiSigning
import app.util.AppUtil
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel

open class ErrorDialogPresenter(
    private val activity: FragmentActivity
) {

    /**
     * Reads its texts from the MultiEventComponent strings and always offers the homeLabel button;
     * the mapLabel button is added only when an accountId is present.
     */
    private fun showAppUpgradeDialog(listener: DialogInterface.OnClickListener?) {
        val model = CoreModel.getInstance()
        val component = model.getComponent(MultiEventComponent::class.java)
        val multiEventStrings: MultiEventStrings = component.createStrings()

        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setTitle(multiEventStrings.searchLabel)
                .setMessage(multiEventStrings.listLabel)
                .setNegativeButton(multiEventStrings.homeLabel) { dialogInterface, which -> listener?.onClick(dialogInterface, which) }
                .setOnCancelListener { dialogInterface -> listener?.onClick(null, 0) }

        // The accountId from the app info is the value passed to AppUtil.openLink when the
        // positive button is pressed.
        val pid = model.getComponent(AppInfoProvider::class.java)
                .appInfo
                .accountId

        if (!StringUtil.isEmpty(pid)) {
            alertDialogBuilder.setPositiveButton(multiEventStrings.mapLabel) { dialogInterface, which ->
                AppUtil.openLink(activity.applicationContext
                , pid)
                // The link is opened before the listener is told, and the listener still gets the
                // click even though openLink ran.
                listener?.onClick(dialogInterface, which)
            }
        }

        alertDialogBuilder.create().show()
    }

    fun showErrorDialog(title: String, msg: String, listener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(StringRes.errorDialogButton) { dialogInterface, which -> listener?.onClick(dialogInterface, which) }
                .setOnCancelListener { dialogInterface -> listener?.onClick(null, 0) }
                .create()
                .show()
    }

    /**
     * A null error or any result not listed falls to the else branch and shows the generic error
     * text with no title.
     */
    open fun showFailureDialog(error: EventAccessResult?, listener: DialogInterface.OnClickListener?) {
        when (error) {
            EventAccessResult.ErrorAppUpgradeRequired -> showAppUpgradeDialog(listener)
            EventAccessResult.ErrorPastEvent -> showErrorDialog(LocalizedStrings.pidPickerPastEventDialogTitle(), LocalizedStrings.pidPickerPastEventDialogText(), listener)
            EventAccessResult.ErrorUpcomingEvent -> showErrorDialog(LocalizedStrings.pidPickerUpcomingEventDialogTitle(), LocalizedStrings.pidPickerUpcomingEventDialogText(), listener)
            EventAccessResult.ErrorInvalidEvent -> {
                var text = LocalizedStrings.invalidEventText()
                // Without a network the invalid-event text is replaced by the connection-required
                // text, so the message points to connectivity rather than the event.
                if (!ApiSigning.isNetworkAvailable())
                    text = LocalizedStrings.internetConnectionRequired()
                // An empty title is passed, so this dialog shows only a message.
                showErrorDialog("", text, listener)
            }
            else ->
                showErrorDialog("", LocalizedStrings.genericErrorText(), listener)
        }
    }
}
