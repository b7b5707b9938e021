/*
 * Asks the user to confirm before toggling a pinned item whose count3 is 2, using a platform
 * AlertDialog. All other clicks go to the inherited listener's onClick. Only the positive button
 * does anything: it asks the presenter to toggle.
 */
package app.registration

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.config.AppConfig
import android.view.View
import app.listeners.PendingFavoriteClickListener as FavoriteClickListener
import config.FavoritesConfig
import app.ui.details.FavoriteItem
import com.selbero.azimov.view.FavoriteView

open class FavoriteConfirmDialog(favorite: FavoriteItem, activity: FragmentActivity, view: FavoriteView) :
  FavoriteClickListener(favorite, activity, view) {

  override fun onClick(v: View) {
    val dataObject = presenter.model
    val pinned = dataObject.isPinned
    val enabled = AppConfig.isEventRegistrationPopupEnabled() && if (pinned)
      AppConfig.isEventRegistrationPopupNegativeEnabled()
    else
      AppConfig.isEventRegistrationPopupPositiveEnabled()

    // The dialog appears only when all three checks pass. Because pinned must be true, the
    // negative-popup flag is the one that decides here.
    if (dataObject.count3 == 2 && pinned && enabled) {
      val config = FavoritesConfig()

      AlertDialog.Builder(activity)
        .setTitle(if (AppConfig.isEventRegistrationPopupTitleEnabled()) dataObject.name() else null)
        .setMessage(config.registrationPopupMessage())
        .setNegativeButton(config.registrationPopupNegativeButton()) { dialog, which -> onDialogCancel(dialog, which) }
        .setPositiveButton(config.registrationPopupPositiveButton()) { dialog, which -> onDialogConfirm(pinned, dialog, which) }
        .create()
        .show()
    } else {
      super.onClick(v)
    }
  }

  private fun onDialogConfirm(pinned: Boolean, dialog: DialogInterface, which: Int) {
    // Passes target state 0 for a pinned item and 1 for an unpinned one, with a null first
    // argument.
    presenter.toggleFavorite(null, activity, if (pinned) 0 else 1)
  }

  private fun onDialogCancel(dialog: DialogInterface, which: Int) {

  }
}
