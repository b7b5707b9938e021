/*
 * Answers whether a details display type has any row in the details_display table, querying the
 * database on each call through one lazily created shared instance.
 */
package app.registry;

import android.database.Cursor;
import android.text.TextUtils;

import app.util.AppLog;
import com.selbero.azimov.model.DatabaseAccess;

/**
 * The details display types that the event's data defines: a type is supported when the
 * details_display table has rows for it.
 */
public class DetailsTypeRegistry {

    private static DetailsTypeRegistry instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized DetailsTypeRegistry getInstance() {
        if (instance == null) {
            instance = new DetailsTypeRegistry();
        }
        return instance;
    }

    /**
     * A null or empty type is false without any query; any error during the query is logged and
     * read as false, so a failure looks like an unknown type.
     */
    public boolean isSupported(String detailsDisplayType) {
        if (TextUtils.isEmpty(detailsDisplayType)) {
            return false;
        }
        Cursor c = null;
        try {
            c = DatabaseAccess.getDatabaseWrapper().rawQueryArgs(
                    "SELECT 1 FROM details_display WHERE type = ? LIMIT 1", new String[] {detailsDisplayType});
            return c != null && c.moveToFirst();
        } catch (Throwable e) {
            AppLog.debug("DetailsTypeRegistry.isSupported()", e.toString());
            return false;
        } finally {
            // The cursor is closed on every path, including the error one.
            if (c != null) {
                c.close();
            }
        }
    }
}
