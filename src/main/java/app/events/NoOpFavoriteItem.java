/*
 * A FavoriteItem that does nothing: getStatus() and toggleFavorite() both return HIDDEN, clicks
 * are ignored, the setters and bindView() have no effect, and the remaining getters return empty
 * strings, false or null.
 */
package app.events;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.model.FavoriteStatus;
import app.ui.details.FavoriteItem;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

public class NoOpFavoriteItem implements FavoriteItem {
    @Override
    public View.OnClickListener getClickListener(FragmentActivity activity, FavoriteView favoriteView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    @Override
    public FavoriteStatus getStatus() {
        return FavoriteStatus.HIDDEN;
    }

    @Override
    public FavoriteStatus toggleFavorite(FavoriteCallback listener, Activity activity, int listenerId) {
        return FavoriteStatus.HIDDEN;
    }

    @Override
    public DataObject getModel() {
        return null;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void bindView(FavoriteGroup group, FavoriteView host) {

    }

    /**
     * Unlike the title and key, which are empty strings, the id is null, as are the model and
     * icon.
     */
    @Override
    public String getId() {
        return null;
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public boolean isPending() {
        return false;
    }


    @Override
    public void setChangeListener(ChangeListener listener) {

    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public void setKey(String key) {

    }

}
