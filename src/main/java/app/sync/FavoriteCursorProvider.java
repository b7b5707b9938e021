/*
 * Maps a favorite sync category to the store query that returns that category's unsynced favorites
 * as a Cursor.
 */
package app.sync;

import android.database.Cursor;

import app.engagement.AttendeeFavorites;
import app.engagement.EventFavorites;
import app.engagement.FavoritesStore;
import app.engagement.VenueSyncStore;
import app.util.AppLog;

import java.util.HashMap;

public class FavoriteCursorProvider {

    public FavoriteCursorProvider() {
        new HashMap<>();
    }

    public Cursor getFavoritesCursor(FavoriteSyncApi.SyncCategory type) {
        switch (type) {
            case event:
                return EventFavorites.getUnsyncedExtFavorites();
            case index:
                return FavoritesStore.queryUnsyncedExt();
            case venue:
                return VenueSyncStore.getUnsyncedFavorites();
            case attendee:
                return AttendeeFavorites.getUnsyncedExtFavorites();
            default:
                // Any other category is logged and null is returned, so callers must handle a null
                // cursor.
                AppLog.error("SyncPackage", "unknown favorite type ='" + type.name() + "'");
        }

        return null;
    }
}
