package util;

import android.database.Cursor;

import app.engagement.EventFavorites;

/**
 * How many of the user's session favourites still wait to be sent (the debug info shows them).
 */
public final class SyncStatus {

    private SyncStatus() {
    }

    /** Session favourites not yet sent to the event's server. */
    public static int unsyncedSessions() {
        return countAndClose(EventFavorites.getUnsyncedFavorites());
    }

    /** Session favourites not yet sent to the external (proxy) service. */
    public static int unsyncedExternalSessions() {
        return countAndClose(EventFavorites.getUnsyncedExtFavorites());
    }

    private static int countAndClose(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
