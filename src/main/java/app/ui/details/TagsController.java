package app.ui.details;

import android.database.Cursor;

import androidx.loader.content.Loader;

import java.util.Collection;

/**
 * The tags the user picked, and the search of the tags there are.
 */
public interface TagsController {
    void addListener(SelectionListener listener);

    void removeListener(SelectionListener listener);

    Collection<NamedItem> getItems();

    boolean hasItems();

    void addItem(NamedItem item);

    void removeItem(NamedItem item);

    Loader<Cursor> searchTags(String query);

    void save();
}
