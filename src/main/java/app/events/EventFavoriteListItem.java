/*
 * Turns the current row of an event cursor into a self-contained list item. The constructor copies
 * that row as strings into a one-row MatrixCursor, reads the start time, builds an Event from the
 * _id column and keeps the adapter only weakly. decorate() then lets the adapter create and bind
 * the row view from the copy, and a click on the row container refreshes the Event model.
 */
package app.events;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Event;

import java.lang.ref.WeakReference;
import java.util.Date;

import app.res2.ResourceIds;

import adapters.EventCursorAdapter;

import app.ui.details.RowDecorator;

import app.util.AppLog;
import app.util.ReplaceInfoUtil;
import app.util.SqliteDB;

/**
 * This class is used as a decorated wrapper on a cursor, creating a row that handles favorites
 * on the most simple type available, a cursor...
 */
public class EventFavoriteListItem implements RowDecorator {
    private final Context context;
    private WeakReference<EventCursorAdapter> viewRef;
    private Cursor cursor;
    private Date time;

    private Event event;

    public EventFavoriteListItem(Cursor cursor, EventCursorAdapter view) {
        this.context = Controller.getAppContext();
        // Any failure, such as a missing time_start or _id column, is only logged; cursor stays
        // null because it is assigned last, and decorate() then returns an empty view.
        try {
            this.viewRef = new WeakReference<>(view);
            /**
             * Now figure out the date
             */
            this.time = SqliteDB.getDate(cursor, cursor.getColumnIndexOrThrow("time_start"));

            /**
             * Lets actually convert the cursor...
             */
            MatrixCursor matrixCursor = new MatrixCursor(cursor.getColumnNames());
            Object[] values = new Object[cursor.getColumnCount()];
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Every column is read with getString(), so numeric values end up as text in the
                // copy.
                values[i] = cursor.getString(i);
            }
            matrixCursor.addRow(values);
            matrixCursor.moveToFirst();

            this.event = new Event(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            this.cursor = matrixCursor;
        } catch (Exception e) {
            AppLog.verbose("EventFavoriteListItem", "Error in EventFavoriteListItem constructor");
        }
    }

    private void onFavoriteClicked(View view) {
        ReplaceInfoUtil.refreshModel(event);
    }

    @Override
    public View decorate(View convertView) {
        EventCursorAdapter view = this.viewRef.get();
        if (view == null || this.cursor == null) {
            return new View(Controller.getAppContext());
        }
        // A recycled view is reused only when it carries the event row tag; any other view is
        // replaced by a fresh one from the adapter.
        if (convertView == null || convertView.getTag(ResourceIds.eventRowTag) == null) {
            convertView = view.newView(context, this.cursor, null);
        }

        if (cursor.getColumnCount() > 1) {
            view.bindView(convertView, this.context, this.cursor);
        }

        /**
         * Setup favorites
         */
        convertView.findViewById(ResourceIds.rowContainer).setOnClickListener(v -> onFavoriteClicked(v));

        /**
         * Return the view
         */
        return convertView;
    }

    @Override
    public Date getDate() {
        return time;
    }

}
