package app.details;

import com.selbero.azimov.model.BaseEntity;

import app.ui.details.FavoriteItem;

/**
 * Builds the favorite control shown for one entity.
 */
public interface RendererFactory {
    FavoriteItem create(BaseEntity entity);
}
