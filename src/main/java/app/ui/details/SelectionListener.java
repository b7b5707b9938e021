package app.ui.details;

import java.util.Collection;

/**
 * Receives the collection of selected items after a selection change.
 */
public interface SelectionListener {
    void onSelectionChanged(Collection<NamedItem> selected);
}
