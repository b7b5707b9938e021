package app.listeners;

/**
 * Told when a loader's list of items has been reloaded.
 */
public interface ItemsChangedListener {
    void onItemsChanged();
}
