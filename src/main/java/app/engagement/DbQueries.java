/*
 * Flattens database rows into comma-separated strings and maps a favorite type name to the store
 * that reports its active value. singleColumnValue filters rows by the current event name and a
 * positive active flag, then passes its cursor to joinColumnValues.
 */
package app.engagement;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.ModelBootstrap;

public class DbQueries {
    /**
     * Table and column names are concatenated into the selection and only the key value is bound.
     * With no matching row the result is an empty string.
     */
    protected static String singleColumnValue(String table, String column, String keyColumn, String activeColumn) {
        Cursor cursor = UserDatabaseManager.getInstance().getDatabase().query(table, new String[]{column}, keyColumn + " = ? AND " + activeColumn + " >= 1", new String[]{ModelBootstrap.getEventNameOrEmpty()}, null, null, null);
        String value = joinColumnValues(cursor);
        cursor.close();
        return value;
    }

    /**
     * Reads column 0 of each remaining row and joins the values with commas, so rows 12 and 40
     * give "12,40". The cursor is left for the caller to close.
     */
    public static String joinColumnValues(Cursor cursor) {
        StringBuilder builder = new StringBuilder();

        while (cursor.moveToNext()) {
            if (builder.length() > 0) {
                builder.append(",");
            }

            builder.append(cursor.getString(0));
        }

        return builder.toString();
    }

    /**
     * Returns -1 for an unrecognised type, otherwise whatever the chosen store's lookup yields.
     * The context argument is not read.
     */
    public static int countByType(Context context, String type, long serial) {
        int active = -1;
        switch (type) {
            case "event":
                active = EventFavorites.getActiveState(serial);
                break;
            case "venue":
                active = VenueSyncStore.getActiveState(serial);
                break;
            case "attendee":
                active = AttendeeFavorites.getActiveValue(serial);
                break;
            case "event_type":
                active = FavoritesStore.getActiveTier(serial);
                break;
            default:
                break;
        }

        return active;
    }
}
