/*
 * Builds one e-mail body from the favourites of the given tabs and hands it to AppUtil.sendEmail.
 * For each tab it appends the tab's name, loads its rows with a loader chosen by the tab's SQL
 * table, and turns each row's id into a model so it can append that model's name. The queries run
 * on the calling thread.
 */
package export;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import app.engagement.AttendeeFavorites;
import app.engagement.EventFavorites;
import app.engagement.FavoritesStore;
import app.engagement.VenueSyncStore;
import app.res2.StringRes;
import app.tabs2.TabConfig;
import app.util.AppUtil;
import app.util.ModelHelper;
import app.util.SqlCursorLoader;

import com.selbero.azimov.model.Attendee;

/**
 * Sends the favourites of the chosen tabs by e-mail: each tab's name, then the names of its items.
 */
public class ExportHelper {

    /** The favourites of a tab, read the way its page lists them. */
    private static SqlCursorLoader createLoader(Context context, TabConfig.TabItem tab) {
        // Matched case-insensitively; any other table, including null, is read as event
        // favourites.
        String table = tab.getSqlTable();
        if ("venue".equalsIgnoreCase(table)) {
            return VenueSyncStore.createCursorLoader(context, VenueSyncStore.getTableName(), tab.getTypes());
        } else if ("event_type".equalsIgnoreCase(table)) {
            return FavoritesStore.getTieredEventTypes(context, tab.getTypes(), tab.getMaxDegree());
        } else if ("attendee".equalsIgnoreCase(table)) {
            return Attendee.queryByDisplayTypes(context, AttendeeFavorites.getSelectSql(), tab.getTypes());
        }
        return EventFavorites.getFavoriteEvents(context, tab.getTypes());
    }

    public static void exportTabs(Context context, List<TabConfig.TabItem> tabs) {
        // With no context, nothing is built or sent.
        if (context == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (TabConfig.TabItem tab : tabs) {
            body.append(tab.getTabName()).append("\n");
            // Calling loadInBackground directly runs the query right here, on the caller's thread.
            Cursor cursor = createLoader(context, tab).loadInBackground();
            if (cursor != null) {
                // A missing _id column gives -1, so reading falls back to column 0.
                int idColumn = Math.max(cursor.getColumnIndex("_id"), 0);
                while (cursor.moveToNext()) {
                    body.append(ModelHelper.createModel(tab.getSqlTable(), cursor.getLong(idColumn)).name()).append("\n");
                }
                cursor.close();
            }
            // A blank line separates one tab's list from the next.
            body.append("\n");
        }
        AppUtil.sendEmail(context, null, context.getString(StringRes.export_favorites), body.toString(), null, null);
    }
}
