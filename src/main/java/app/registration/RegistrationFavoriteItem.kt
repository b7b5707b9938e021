/*
 * Binds registration-backed favorites to the confirming click listener and folds two codes into
 * one favorited state. Other codes keep the parent's mapping.
 */
package app.registration

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.events.PendingFavoritePresenter
import app.model.FavoriteStatus
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.view.FavoriteView

/**
 * Favorite for items that need registration; status codes 2 and 3 both show as favorited.
 */
class RegistrationFavoriteItem(dataObject: DataObject) : PendingFavoritePresenter(dataObject) {

  override fun getClickListener(activity: FragmentActivity, view: FavoriteView): View.OnClickListener {
    // Each call builds a new listener bound to this presenter, the activity and the view.
    return FavoriteConfirmDialog(this, activity, view)
  }

  override fun statusFromCode(code: Int): FavoriteStatus {
    return when (code) {
      2 -> FavoriteStatus.FAVORITED
      3 -> FavoriteStatus.FAVORITED
      else -> super.statusFromCode(code)
    }
  }
}
