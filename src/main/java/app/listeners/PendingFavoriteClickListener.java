package app.listeners;

import androidx.fragment.app.FragmentActivity;

import app.model.FavoriteStatus;
import app.ui.details.FavoriteItem;
import com.selbero.azimov.view.FavoriteView;

/**
 * A tap on a registration icon: asks to register when not registered, else to unregister.
 */
public class PendingFavoriteClickListener extends FavoriteToggleClickListener {

    public PendingFavoriteClickListener(FavoriteItem presenter, FragmentActivity activity, FavoriteView view) {
        super(presenter, activity, view);
    }

    @Override
    protected int toggleCode() {
        return presenter.getStatus() == FavoriteStatus.FAVORITED ? 0 : 1;
    }
}
