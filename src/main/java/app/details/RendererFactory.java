/*
 * Picks the favorite control to show for a given data object.
 */
package app.details;

import com.selbero.azimov.model.DataObject;

import app.ui.details.FavoriteItem;

public interface RendererFactory {
    FavoriteItem create(DataObject entity);
}
