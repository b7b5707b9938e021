package app.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.ui.details.FavoriteItem;
import com.selbero.azimov.view.FavoriteView;

/**
 * A tap on a favorite icon: toggles the item's favorite; the presenter tells the view of the
 * change.
 */
public class FavoriteToggleClickListener implements View.OnClickListener {

    protected final FavoriteItem presenter;
    protected final FragmentActivity activity;
    protected final FavoriteView view;

    public FavoriteToggleClickListener(FavoriteItem presenter, FragmentActivity activity, FavoriteView view) {
        this.presenter = presenter;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        presenter.toggleFavorite(null, activity, toggleCode());
    }

    /**
     * 2 flips the state; 1 asks for favorited, 0 for unfavorited.
     */
    protected int toggleCode() {
        return 2;
    }
}
