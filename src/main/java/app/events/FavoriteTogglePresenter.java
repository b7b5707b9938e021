/*
 * Presenter for a plain on/off favorite: clicks go to a FavoriteToggleClickListener, and
 * toggleFavorite applies a requested state through the base toggle.
 */
package app.events;

import android.app.Activity;
import android.view.View;

import app.config.SemanticStrings;
import app.listeners.FavoriteToggleClickListener;
import app.model.FavoriteStatus;
import app.ui.details.FavoriteItem;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * presenting favoriting
 */
public class FavoriteTogglePresenter extends FavoritePresenter {

    public FavoriteTogglePresenter(DataObject item) {
        super(item);
    }

    @Override
    public String getTitle() {
        return SemanticStrings.getFavoriteConflictAlertMessageFavorite();
    }

    @Override
    public View.OnClickListener getClickListener(androidx.fragment.app.FragmentActivity f,
                                                 FavoriteView favoriteView) {
        return new FavoriteToggleClickListener(this, f, favoriteView);
    }

    @Override
    public FavoriteStatus toggleFavorite(FavoriteItem.FavoriteCallback callback, Activity a,
                                             int toggle) {

        FavoriteStatus newStatus;

        // Mode 2 flips unconditionally; 1 asks for favorited and 0 for unfavorited, and those
        // toggle only when the stored status differs, e.g. stored UNFAVORITED with mode 1 toggles,
        // while with mode 0 it is left as is.
        if (toggle == 2) {
            // toggle
            newStatus = toggle();

        } else {

            final FavoriteStatus current = currentStatus();

            if (current == FavoriteStatus.FAVORITED && toggle == 1 || (current == FavoriteStatus.UNFAVORITED && toggle == 0)) {
                // nothing to do
                newStatus = current;

            } else {
                newStatus = toggle();
            }

        }

        // The callback runs synchronously, receiving true only when the resulting status is
        // FAVORITED.
        if (callback != null) {
            callback.onResult(newStatus == FavoriteStatus.FAVORITED);
        }

        // Analytics are tracked even when the requested state already held and nothing changed.
        saveFavorite(item, newStatus);

        return newStatus;

    }

    @Override
    public String getKey() {
        return SemanticStrings.getFavoriteConflictAlertMessageUnfavorite();
    }
}
