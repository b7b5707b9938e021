package app.ui.details;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.events.FavoriteGroup;
import app.model.FavoriteStatus;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * One favorite entry: its key, display text, icon, id and backing data object, its favorite and
 * pending flags, view binding and a click listener. toggleFavorite returns a status at once and
 * takes a callback for the outcome; a single change listener can be set.
 */
public interface FavoriteItem {
    String getKey();

    void setKey(String key);

    Drawable getIcon();

    String getTitle();

    String getSubtitle();

    String getId();

    FavoriteStatus getStatus();

    boolean isPending();

    boolean isFavorite();

    void setChangeListener(ChangeListener listener);

    DataObject getModel();

    void bindView(FavoriteGroup group, FavoriteView favoriteView);

    View.OnClickListener getClickListener(FragmentActivity activity, FavoriteView favoriteView);

    FavoriteStatus toggleFavorite(FavoriteCallback callback, Activity activity, int requestCode);

    /**
     * Change notification with no payload, set through setChangeListener.
     */
    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Receives whether the toggle passed to toggleFavorite succeeded.
     */
    public interface FavoriteCallback {
        void onResult(boolean success);
    }
}
