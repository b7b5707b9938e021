/*
 * Loads every row of the meeting table from the user database through a loader, keeps them as
 * Meeting objects and tells a listener each time the list is rebuilt. Nothing loads until start is
 * called with a LoaderManager.
 */
package app.controller;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.listeners.ItemsChangedListener;
import app.util.CursorUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Meeting;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import app.engagement.UserDatabaseManager;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Load and manage meetings
 */
public class ItemListLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private ItemsChangedListener listener;
    private List<Meeting> items = new ArrayList<>();

    private SQLiteDatabase db() {
        return UserDatabaseManager.getInstance().getDatabase();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
        SqlQuery sql = new SqlQuery();
        sql.append("Select "
                + CursorUtil.joinEnums(EnumSet.allOf(Meeting.MeetingColumn.class)) + " from "
                + Meeting.tableName);

        return new SqlCursorLoader(Controller.getAppContext(), sql, db());
    }

    /**
     * resultIds is placed into the SQL as written and must be a comma-separated id list: "3,7"
     * deletes every meeting whose _id is neither 3 nor 7.
     */
    public void deleteOthers(String resultIds) {
        db().delete(Meeting.tableName, "_id NOT IN (" + resultIds + ")", null);
    }

    /**
     * Iterates the live list, which onLoadFinished clears and refills.
     */
    public Iterator<Meeting> items() {
        return items.iterator();
    }

    /**
     * Loader id 13; initLoader reuses an existing loader with that id and redelivers its last
     * cursor.
     */
    public void start(LoaderManager supportManager) {
        // Load
        supportManager.initLoader(13, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        // A null or closed cursor, or a non-empty one already read to the end, is ignored and the
        // previous items stay. Otherwise items are rebuilt from the cursor's current position and
        // the listener is notified.
        if (cursor == null || cursor.isClosed() || (cursor.getCount() > 0 && cursor.isAfterLast())) {
            return;
        }

        // Extract meetings
        items.clear();
        while (cursor.moveToNext()) {
            items.add(new Meeting(cursor));
        }

        if (listener != null) {
            listener.onItemsChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public void setListener(ItemsChangedListener listener) {
        this.listener = listener;
    }

}
