/*
 * A favorite item for a model that cannot be favorited: toggling returns the current status
 * unchanged, and the title and key are empty. A click only shows a snackbar message, when there is
 * one to show.
 */
package app.events;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

import app.config.AppConfig;
import app.config.SemanticStrings;
import app.res2.ResIdsSecond;
import app.model.FavoriteStatus;
import app.ui.details.FavoriteItem;
import snackbar.SnackbarBuilder;

public class UnfavoritableFavoriteItem extends FavoritePresenter {

    private final int favoriteType;

    public UnfavoritableFavoriteItem(DataObject model) {
        super(model);
        // Read once here, so the click message depends on the model's value at construction.
        this.favoriteType = model.getCount3();
    }

    @Override
    protected int getIconStyle() {
        return ResIdsSecond.favoriteIconStyle;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getKey() {
        return "";
    }


    @Override
    public View.OnClickListener getClickListener(FragmentActivity fragmentActivity, FavoriteView view) {
        return new View.OnClickListener() {
            public void onClick(View view) {
                String message = "";
                // A negative type selects a config message specific to that type; otherwise the
                // sync alert is used only if the validation dialog is enabled, and an empty
                // message shows nothing.
                if (favoriteType < 0) {
                    message = AppConfig.getUnfavoritableOnFavoriteMessage(favoriteType);
                } else if (AppConfig.isFavoriteSyncValidationDialogShown()) {
                    message = SemanticStrings.getSyncFavoritableAlertMessage();
                }
                if (!TextUtils.isEmpty(message)) {
                    SnackbarBuilder.make(view).message(message).show();
                }
            }
        };
    }


    @Override
    public FavoriteStatus toggleFavorite(FavoriteItem.FavoriteCallback changeListener, Activity activity, int source) {
        return currentStatus();
    }

}
