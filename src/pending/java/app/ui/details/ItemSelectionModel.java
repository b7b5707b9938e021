package app.ui.details;

import java.util.Collection;

import app.selection.SelectionState;

/**
 * isEmpty2 reports whether the selection holds no items.
 */
public interface ItemSelectionModel {
    void addItem(NamedItem item);

    void removeItem(NamedItem item);

    void addListener(SelectionListener listener);

    void removeListener(SelectionListener listener);

    boolean isEmpty2();

    void clear();

    Collection<NamedItem> getItems();

    SelectionState getItemState(String name);
}
