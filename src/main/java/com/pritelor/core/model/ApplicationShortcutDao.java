/*
 * Reads every row of the application_shortcut table into ApplicationShortcut objects, one per row
 * in query order. The DAO holds only the database handle; each load builds the query, walks the
 * cursor and closes it. It returns an empty list when there is no database or no table.
 */
package com.pritelor.core.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLog;
import app.util.SqlQuery;
import app.util.SqliteDB;

public class ApplicationShortcutDao {
    private final SqliteDB database;

    public ApplicationShortcutDao(SqliteDB database) {
        this.database = database;
    }

    /**
     * Rows come back by sort_order, then by title ignoring case, then by serial, so rows with
     * equal titles still have a fixed order.
     */
    private SqlQuery buildQuery() {
        return new SqlQuery("SELECT ")
            .append("serial, ")
            .append("title, ")
            .append("subtitle, ")
            .append("picture_url, ")
            .append("link_url")
            .append(" FROM ")
            .append("application_shortcut")
            .append(" ORDER BY sort_order, title COLLATE NOCASE, serial");
    }

    public List<ApplicationShortcut> loadShortcuts() {
        List<ApplicationShortcut> shortcuts = new ArrayList<>();
        SqliteDB db = this.database;
        // A null handle or a missing table returns the empty list without running any query.
        if (db != null && SqliteDB.tableExists(db, "application_shortcut")) {
            SqlQuery query = this.buildQuery();

            SqliteDB sqliteDB = this.database;
            Cursor cursor = sqliteDB.rawQueryFrom(query);

            try {
                // A missing column throws here; the catch below then leads to returning the
                // still-empty list.
                int serialIndex = cursor.getColumnIndexOrThrow("serial");
                int titleIndex = cursor.getColumnIndexOrThrow("title");
                int subtitleIndex = cursor.getColumnIndexOrThrow("subtitle");
                int pictureUrlIndex = cursor.getColumnIndexOrThrow("picture_url");
                int linkUrlIndex = cursor.getColumnIndexOrThrow("link_url");

                while(cursor.moveToNext()) {
                    long serial = cursor.getLong(serialIndex);
                    String title = cursor.getString(titleIndex);
                    String subtitle = cursor.getString(subtitleIndex);
                    String pictureUrl = cursor.getString(pictureUrlIndex);
                    String linkUrl = cursor.getString(linkUrlIndex);
                    ApplicationShortcut shortcut = new ApplicationShortcut(serial, title, subtitle, pictureUrl, linkUrl);
                    shortcuts.add(shortcut);
                }
            } catch (Exception e) {
                // Any failure while reading is logged and swallowed, so the caller gets the rows
                // read before the failure, possibly none.
                AppLog.verbose("ApplicationShortcutDAO", "Error in getShortcuts");
            } finally {
                // The cursor is closed on both the normal and the failure path.
                cursor.close();
            }

            return shortcuts;
        } else {
            return shortcuts;
        }
    }
}
