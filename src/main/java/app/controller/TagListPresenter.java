/*
 * Feeds one tag's attendee links from a Loader into a CursorAdapter. onStart starts the loader
 * with this object as its callbacks; onLoadFinished swaps each result cursor into the adapter, and
 * onLoaderReset clears it. Each row reads its first column as an attendee serial, shows that
 * attendee's name and refreshes the model with it on a tap.
 */
package app.controller;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.res2.StringRes;
import app.ui.details.BottomBarHost;
import app.ui.details.NamedItem;
import app.util.ReplaceInfoUtil;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.AttendeeTagStore;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * The attendees linked to one tag (the "/tags_list" screen): loads the tag's links from the
 * attendee database and lists each attendee by name; a tap opens the attendee.
 */
public class TagListPresenter implements BottomBarHost, LoaderManager.LoaderCallbacks<Cursor> {

    private final LoaderManager loaderManager;
    private final NamedItem tag;
    private final Activity activity;
    private final CursorAdapter adapter;
    private BottomBarView bottomBar;

    public TagListPresenter(LoaderManager loaderManager, NamedItem tag, Fragment fragment) {
        this.loaderManager = loaderManager;
        this.tag = tag;
        this.activity = fragment.getActivity();
        // The adapter starts with no cursor and flags 0, so it shows no rows until onLoadFinished
        // swaps one in.
        adapter = new CursorAdapter(activity, null, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // simple_list_item_1's root view is a TextView, which bindView relies on when it
                // casts the row.
                return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Column 0 of the tag-links cursor is read as the attendee's serial, and a new
                // Attendee is built on every bind.
                final Attendee attendee = new Attendee(cursor.getLong(0));
                ((TextView) view).setText(attendee.name());
                // The listener is set again on each bind because row views are recycled; it
                // captures this row's attendee.
                view.setOnClickListener(v -> ReplaceInfoUtil.refreshModel(attendee));
            }
        };
    }

    @Override
    public void onStart() {
        // initLoader reuses a loader that already has id 0 on this manager rather than creating
        // another.
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public View getBottomBarView() {
        // A new EmptyView is built on each call.
        return EmptyView.Builder.of(new EmptyView(activity)).message(StringRes.EMPTY_MESSAGE).build();
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setBottomBar(BottomBarView bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    public void attachTo(ViewGroup parent) {
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 0 is started, so the id and args are not consulted.
        return new AttendeeTagStore().createTagLinksLoader(tag);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the previous cursor, which stays with the loader that produced
        // it.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // This drops the adapter's reference before the loader releases the cursor, so no row
        // reads a closed cursor.
        adapter.swapCursor(null);
    }
}
