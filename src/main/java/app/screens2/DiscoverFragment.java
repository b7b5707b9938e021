/*
 * Builds a list of cards from the discover rows in the local database, one card per row. It turns
 * each row's type code and serial into a model object, which a tap hands to
 * ReplaceInfoUtil.refreshModel. The query runs while the view is being created, and the cursor is
 * closed before the list is returned.
 */
package app.screens2;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selbero.azimov.model.AdBanner;
import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Venue;

import app.screens.DiscoverScreen;
import app.screens.ScreenTracker;
import app.util.CursorUtil;
import app.util.ReplaceInfoUtil;
import app.util.SqliteDB;
import app.util.ViewUtil;
import concat.ConcatAdapter;

/**
 * Discover: the event's featured sessions, indexes, venues and banners, each with its picture; a
 * tap opens the item. The discover links are shown where the event has them, else every item
 * marked for discover.
 */
public class DiscoverFragment extends app.screens2.BaseFragment {

    /**
     * "e" gives an Event, "et" an EventType and "v" a Venue. Any other code, null included, falls
     * through to an AdBanner, because equals is called on the literal.
     */
    private static DataObject createItem(String type, long serial) {
        if ("e".equals(type)) {
            return new Event(serial);
        } else if ("et".equals(type)) {
            return new EventType(serial);
        } else if ("v".equals(type)) {
            return new Venue(serial);
        }
        return new AdBanner(serial);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        ConcatAdapter adapter = new ConcatAdapter();
        SqliteDB db = DatabaseAccess.getDatabaseWrapper();
        // With no database the cursor is null and the list stays empty. Otherwise, if the
        // discover_links table exists, queryDiscoverLinks is used; if not, queryDiscoverObjects.
        Cursor cursor = db == null ? null : SqliteDB.tableExistsCached(db, "discover_links")
                ? DataObject.queryDiscoverLinks(db, null) : DataObject.queryDiscoverObjects(db);
        // Columns: type, serial, name, picture url, ...
        while (cursor != null && cursor.moveToNext()) {
            final DataObject item = createItem(cursor.getString(0), cursor.getLong(1));
            // Column 2 goes to CardBuilder.create and column 3 to setTitle.
            adapter.addView(ViewUtil.CardBuilder.create(getActivity(), cursor.getString(2))
                    .setTitle(cursor.getString(3))
                    .setOnClickListener(v -> ReplaceInfoUtil.refreshModel(item))
                    .build(), true);
        }
        // Closing the cursor here does not affect later taps, because each listener captures only
        // its DataObject, built before the close.
        CursorUtil.closeQuietly(cursor);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is recorded on every resume and skipped when there is no status holder.
        if (getStatusHolder() != null) {
            ScreenTracker.trackSecondary(new DiscoverScreen(getStatusHolder()));
        }
    }
}
