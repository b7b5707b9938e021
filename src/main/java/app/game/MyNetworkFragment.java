/*
 * Shows a grid of the attendees listed by an AttendeesGameAction tab, loaded as a cursor through a
 * LoaderManager and bound by AttendeeCursorAdapter. Non-empty results get one filler row appended,
 * which the adapter hides. An empty result shows an empty view whose content depends on whether
 * the attendee list is enabled. A GameTabUpdatedEvent with the same key swaps in the new tab and
 * runs the query again.
 */
package app.game;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.res2.DrawableRes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.screens2.BaseNavFragment2;
import app.sync.AttendeeApi;
import app.util.ViewUtil;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ThemeResources;

import io.Subscribe;

public class MyNetworkFragment extends BaseNavFragment2 implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String ARG_GAME_TAB_MY_NETWORK = "ARG_GAME_TAB_MY_NETWORK";

    private AttendeesGameAction myNetwork;
    private AttendeeCursorAdapter attendeeAdapter;

    private void showEmptyState(View emptyView) {
        // The empty state has two forms. With the attendee list enabled, it shows a themed icon, a
        // title and a subtitle; otherwise it shows the attendee placeholder icon, a login title
        // and no subtitle.
        boolean isLoggedIn = AttendeeApi.getInstance().isAttendeeListEnabled();
        ImageView networkIcon = emptyView.findViewById(ResourceIds.networkIcon);
        TextView networkTitle = emptyView.findViewById(ResourceIds.networkTitle);
        TextView networkSubtitle = emptyView.findViewById(ResourceIds.networkSubtitle);
        int title;
        Drawable icon;
        if (isLoggedIn) {
            icon = ThemeResources.DrawableBuilder.create(getActivity())
                    .withResource(DrawableRes.myNetworkIcon)
                    .build();
            title = StringRes.myNetworkTitle;
            networkSubtitle.setText(StringRes.myNetworkSubtitle);
        } else {
            icon = ViewUtil.getPlaceholderDrawable(getActivity(), ViewUtil.PlaceholderType.ATTENDEE);
            title = StringRes.myNetworkLoginTitle;
            networkSubtitle.setVisibility(View.GONE);
        }
        networkIcon.setImageDrawable(icon);
        networkTitle.setText(title);
    }

    private void restartLoader() {
        // Loader id 0 is the only loader here. Restarting drops the old query and calls
        // onCreateLoader again with the current tab.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    public static MyNetworkFragment newInstance(AttendeesGameAction tab) {
        MyNetworkFragment fragment = new MyNetworkFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GAME_TAB_MY_NETWORK, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.myNetworkFragment, container, false);
    }

    @Subscribe
    public void onGameTabUpdated(GameTabUpdatedEvent event) {
        View v = getView();
        if (v == null) {
            return;
        }
        if (myNetwork.getKey().equals(event.getItem().getKey())) {
            myNetwork = (AttendeesGameAction) event.getItem();
            // onCreateLoader reads myNetwork, so the tab must be replaced before the restart.
            restartLoader();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GridView attendeeGrid = view.findViewById(ResourceIds.attendeeGrid);
        attendeeAdapter = new AttendeeCursorAdapter(this);
        attendeeGrid.setAdapter(attendeeAdapter);
        View emptyView = view.findViewById(ResourceIds.emptyView);
        // The empty view is filled before it is attached, and the grid shows it whenever the
        // adapter has no rows.
        showEmptyState(emptyView);
        attendeeGrid.setEmptyView(emptyView);
        restartLoader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onViewCreated starts the loader that needs it.
        myNetwork = getArguments().getParcelable(ARG_GAME_TAB_MY_NETWORK);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Joins the tab's attendee entries with commas, so entries a and b become "a,b", and
        // queries the attendees matching that list.
        String code = TextUtils.join(",", myNetwork.getAttendees());
        return Attendee.queryByTopFilter(getAppContext(), code);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            // add an extra row to show a dummy item in the bottom
            String[] columns = {"_id", "first_name", "last_name", "picture_url", "subtitle"};
            MatrixCursor emptyRowCursor = new MatrixCursor(columns);
            emptyRowCursor.addRow((new Object[]{-1, "", "", "", ""}));
            // With 3 attendees the merged cursor has 4 rows and the adapter hides position 3. An
            // empty or null cursor is passed on as it is, so the count stays 0 and the empty view
            // shows.
            Cursor withEmptyRow = new MergeCursor(new Cursor[]{cursor, emptyRowCursor});
            attendeeAdapter.swapCursor(withEmptyRow);
        } else {
            attendeeAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter exists only after onViewCreated, hence the null check. Swapping in null
        // makes the adapter stop using the old cursor.
        if (attendeeAdapter != null) {
            attendeeAdapter.swapCursor(null);
        }
    }
}
