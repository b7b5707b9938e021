/*
 * Chooses which favorite control a data object gets: objects whose details display type is not
 * registered as supported get a no-op item, and supported ones go through an ordered series of
 * checks.
 */
package app.details;

import com.selbero.azimov.model.DataObject;

import app.registry.DetailsTypeRegistry;

import app.ui.details.FavoriteItem;

import app.events.FavoriteTogglePresenter;
import app.events.NoOpFavoriteItem;
import app.events.PendingFavoritePresenter;
import app.events.RankedFavoritePresenter;
import app.events.UnfavoritableFavoriteItem;

public class DefaultRendererFactory implements RendererFactory {
    @Override
    public FavoriteItem create(DataObject entity) {
        // The first matching check wins: count3 = 0, enabled and extra count 3 gives
        // PendingFavoritePresenter whatever the max rank, while count3 = -1 gives an unfavoritable
        // item even when extra count is positive.
        int displayType = entity.getCount3();
        if (DetailsTypeRegistry.getInstance().isSupported(entity.getDetailsDisplayType())) {
            if (displayType < 0) {
                return new UnfavoritableFavoriteItem(entity);
            } else if (!entity.isEnabled2()) {
                return new UnfavoritableFavoriteItem(entity);
            } else if (entity.getExtraCount() > 0) {
                return new PendingFavoritePresenter(entity);
            } else if (RankedFavoritePresenter.getMaxRank() > 2) {
                return new RankedFavoritePresenter(entity);
            }
            return createToggle(entity);
        }
        return new NoOpFavoriteItem();
    }

    /**
     * Overridable hook for the plain toggle used when no earlier check matched.
     */
    protected FavoriteItem createToggle(DataObject entity) {
        return new FavoriteTogglePresenter(entity);
    }
}
