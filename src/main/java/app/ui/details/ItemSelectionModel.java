/*
 * A collection of named items with add, remove and clear, listeners registered and removed
 * alongside, and a cursor loader for one item's state looked up by name.
 */
package app.ui.details;

import android.database.Cursor;

import androidx.loader.content.Loader;

import java.util.Collection;

/**
 * isEmpty reports whether the selection holds no items.
 */
public interface ItemSelectionModel {
    void addItem(NamedItem item);

    void removeItem(NamedItem item);

    void addListener(SelectionListener listener);

    void removeListener(SelectionListener listener);

    boolean isEmpty();

    void clear();

    Collection<NamedItem> getItems();

    Loader<Cursor> getItemState(String name);
}
