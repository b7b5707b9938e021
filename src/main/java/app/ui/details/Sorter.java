package app.ui.details;

import app.model.FavoriteStatus;
import com.selbero.azimov.model.DataObject;

/**
 * Returns an integer comparison result from a favorite status and a data object.
 */
public interface Sorter {
    int compare(FavoriteStatus state, DataObject item);
}
