package app.ui.details;

import app.markers.MarkerOptionsBuilder;

/**
 * Receives a marker builder per id, plus a separate completion notification.
 */
public interface ItemCallback {
    void onItem(MarkerOptionsBuilder builder, long id);

    void onDone();
}
