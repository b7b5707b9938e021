package app.ui.details;

/**
 * Reports success or failure together with the index concerned.
 */
public interface IndexedCallback {
    void onResult(boolean success, int index);
}
