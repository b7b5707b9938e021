package app.ui.status;

import app.ui.details.ContentItem;

/**
 * Told when a content item's status changes.
 */
public interface StatusListener {
    void onStatusChanged(ContentItem item);
}
