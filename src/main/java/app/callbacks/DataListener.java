package app.callbacks;

/**
 * Told by a loader when a page of its data has loaded.
 */
public interface DataListener {
    void onDataLoaded();
}
