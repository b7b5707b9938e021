package app.listeners;

import androidx.fragment.app.FragmentActivity;

import app.ui.details.FavoriteItem;
import com.selbero.azimov.view.FavoriteView;

/**
 * A tap on a ranked favorite icon: moves the item to its next rank.
 */
public class RankedFavoriteClickListener extends FavoriteToggleClickListener {

    public RankedFavoriteClickListener(FavoriteItem presenter, FragmentActivity activity, FavoriteView view) {
        super(presenter, activity, view);
    }
}
