package app.ui.details;

import app.state.FavoriteState;
import com.selbero.azimov.model.DataObject;

/**
 * Compares a favorite state against a data item.
 */
public interface Sorter {
    int compare(FavoriteState state, DataObject item);
}
