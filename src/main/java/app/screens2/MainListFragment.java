/*
 * Shows the items of one table that carry a note, in a list with an empty state, and opens an item
 * when its row is tapped. The table argument picks both the row adapter in createRowAdapter and
 * the loader in createLoader, so the two switches must stay in step. Any table other than
 * attendee, venue or event_type falls to the event branch in both. setupListView adds the row
 * adapter to the inherited combined adapter, hides the list and then calls initLoader.
 */
package app.screens2;

import android.os.Bundle;
import android.view.View;

import adapters.AttendeeCursorAdapter;
import adapters.EventCursorAdapter;
import adapters.IndexWithSubtitlesAdapter;
import adapters.RowAdapter;
import adapters.VenueListAdapter;

import app.engagement.FavoriteNotes;
import app.util.ModelHelper;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;

import com.pritelor.core.model.ProductCore;

/**
 * A page of the notes tabs: the items of one table ("sql_table" argument: event, attendee, venue
 * or event_type; events when none is given) that carry a note, filtered by the "type" argument.
 * A tap opens the item.
 */
public class MainListFragment extends EmptyStateListFragment {

    /**
     * Falls back to "event" both when there are no arguments and when the key is absent, so the
     * switches never get null.
     */
    private String getTable() {
        Bundle args = getArguments();
        String table = args != null ? args.getString("sql_table") : null;
        return table != null ? table : "event";
    }

    /**
     * May return null; the value goes unchanged to the FavoriteNotes loaders as the type filter.
     */
    private String[] getTypes() {
        Bundle args = getArguments();
        return args != null ? args.getStringArray("type") : null;
    }

    private void onItemClicked(View view) {
        long id = EventCursorAdapter.tagToId(view);
        // Rows whose tag yields no positive id are ignored, so nothing is selected or opened for
        // them.
        if (id > 0) {
            // List positions count header views, so the header count is subtracted: with one
            // header, a tap at list position 3 stores index 2.
            selectedIndex = getListView().getPositionForView(view) - getListView().getHeaderViewsCount();
            ReplaceInfoUtil.refreshModel(ModelHelper.createModel(getTable(), id));
        }
    }

    /**
     * The default branch also catches "event" and any unknown table, matching the default in
     * createLoader.
     */
    private RowAdapter createRowAdapter() {
        switch (getTable()) {
            case "attendee":
                return new AttendeeCursorAdapter(getActivity(), this::onItemClicked);
            case "venue":
                return new VenueListAdapter(this, this::onItemClicked);
            case "event_type":
                return new IndexWithSubtitlesAdapter(getActivity(), this::onItemClicked);
            default:
                return ProductCore.getInstance().createCursorViewAdapter(getActivity(), null, this::onItemClicked);
        }
    }

    @Override
    protected void setupListView() {
        super.setupListView();
        adapter2 = createRowAdapter();
        adapter.addAdapter(adapter2);
        // The list is hidden before loading starts.
        setListShown(false);
        initLoader();
    }

    @Override
    protected SqlCursorLoader createLoader() {
        switch (getTable()) {
            case "attendee":
                return FavoriteNotes.getAttendeeNotesLoader(getActivity(), getTypes());
            case "venue":
                return FavoriteNotes.getVenueNotesLoader(getActivity(), getTypes());
            case "event_type":
                return FavoriteNotes.getEventTypeNotesLoader(getActivity(), getTypes());
            default:
                return FavoriteNotes.getEventNotesLoader(getActivity(), getTypes());
        }
    }
}
