/*
 * Presenter for a favorite with a degree: a stored code of 0 means not favorited, and 1 up to the
 * configured maximum is the rank. statusFromCode stores that code in rank, so every status read
 * also refreshes the rank used by the subtitle, icon style and icon key. toggleFavorite always
 * delegates to toggle, whatever mode is requested.
 */
package app.events;

import android.app.Activity;
import android.view.View;

import app.config.AppConfig;
import app.config.SemanticStrings;
import app.listeners.RankedFavoriteClickListener;
import app.model.FavoriteStatus;
import app.res2.IconStyleIds;
import app.ui.details.FavoriteItem;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * presenting ranked favorite
 */
public class RankedFavoritePresenter extends FavoritePresenter {

    /**
     * Last code passed to statusFromCode; the field has no initializer, so the value set through
     * the super constructor's currentStatus call survives construction.
     */
    private int rank;

    public RankedFavoritePresenter(DataObject item) {
        super(item);
    }

    public static int getMaxRank() {
        return AppConfig.getFavoriteDegreeMax();
    }

    @Override
    public String getTitle() {
        return SemanticStrings.getFavoriteConflictAlertMessageFavorite();
    }

    @Override
    public String getSubtitle() {

        // Uses the cached status and rank, not a fresh read; e.g. FAVORITED with rank 2 gives the
        // ranked text, and other cases fall back to the base subtitle.
        if (status == FavoriteStatus.FAVORITED) {

            final Integer level = rank;

            if (level > 0) {
                return SemanticStrings.getFavoritedRank(level);
            }
        }

        return super.getSubtitle();
    }

    @Override
    public View.OnClickListener getClickListener(androidx.fragment.app.FragmentActivity fm, FavoriteView view) {
        return new RankedFavoriteClickListener(this, fm, view);
    }

    @Override
    public String getId() {
        return SemanticStrings.getChangeFavoriteRank();
    }

    @Override
    public FavoriteStatus toggleFavorite(FavoriteItem.FavoriteCallback callback, Activity activity, int toggle) {

        FavoriteStatus newStatus;

        // toggle
        newStatus = toggle();

        return newStatus;
    }

    @Override
    public String getKey() {
        return SemanticStrings.getFavoriteConflictAlertMessageUnfavorite();
    }

    @Override
    public FavoriteStatus statusFromCode(int code) {

        // E.g. with a maximum of 3, code 2 gives FAVORITED, 0 gives UNFAVORITED and 5 gives UNSET.
        FavoriteStatus out = FavoriteStatus.UNSET;

        if (code == 0) {
            out = FavoriteStatus.UNFAVORITED;

        } else if (code <= getMaxRank()) {
            out = FavoriteStatus.FAVORITED;

        }

        // The rank is kept on this presenter, as the status value is an enum constant shared by
        // every item.
        rank = code;

        return out;
    }

    @Override
    protected int getIconStyle() {

        int iconStyle;

        switch (status) {

            case UNFAVORITED:
            case UNSET:
                iconStyle = IconStyleIds.rank_none;
                break;
            case FAVORITED:

                // Only ranks 1 to 3 have icon styles; a higher favorited rank yields style 0.
                switch (rank) {

                    case 1:
                        iconStyle = IconStyleIds.rank_1;
                        break;
                    case 2:
                        iconStyle = IconStyleIds.rank_2;
                        break;
                    case 3:
                        iconStyle = IconStyleIds.rank_3;
                        break;
                    default:
                        iconStyle = 0;
                        break;
                }

                break;
            default:
                iconStyle = IconStyleIds.rank_none;
                break;
        }


        return iconStyle;
    }

    @Override
    protected String getIconKey() {

        final String iconKey;

        // With ranked icon names the key uses the stored rank, which currentStatus reads into rank,
        // for example prefix "fav" and rank 2 give "fav_2".
        if (AppConfig.isFavoriteIconNameWithRank()) {
            currentStatus();
            iconKey = getPrefix() + "_" + rank;
        } else {
            iconKey = super.getIconKey();
        }

        return iconKey;
    }
}
