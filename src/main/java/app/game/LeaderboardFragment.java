/*
 * Lists the game leaderboard under a stats panel and opens an attendee when a row is tapped, but
 * only while the attendee list is available. setupListView fills the adapter from GameApi's
 * current leaderboard. Each later LeaderboardUpdatedEvent replaces the adapter's entries, and
 * AttendeeApi.ResetEvent refreshes the availability flag. The fragment stays on the event bus from
 * onViewCreated until onDestroyView.
 */
package app.game;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.database.attendee.AttendeeDatabaseHolder;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.screens2.BaseNavFragment;
import app.sync.AttendeeApi;
import app.util.ReplaceInfoUtil;

import androidx.loader.content.Loader;

import com.selbero.azimov.model.Attendee;

import java.util.ArrayList;

import io.Subscribe;

import app.bus.EventBus;

/**
 * Fragment showing the leaderboard and game stats.
 *
 */
public class LeaderboardFragment extends BaseNavFragment {
    private LeaderboardAdapter adapter;
    /**
     * Cached availability, read on every tap instead of checking the database holder each time. It
     * is refreshed in onViewCreated and on each reset event.
     */
    private boolean loggedIn = false;

    /**
     * @return If the attendee database is available and the attendee list is enabled
     */
    private boolean isLoggedIn() {
        return AttendeeDatabaseHolder.getCurrentDatabase() != null && AttendeeApi.getInstance().isAttendeeListEnabled();
    }

    /**
     * The cursor loader hooks do nothing; the list data comes from GameApi, not from a Cursor.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void setupListView() {
        ArrayList<LeaderboardEntry> entries = GameApi.getInstance().getLeaderboard();
        this.adapter = new LeaderboardAdapter(entries);
        setListAdapter(this.adapter);

        // Single choice mode keeps the tapped row checked.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing until the attendee database exists and the attendee list is
                // enabled.
                if (LeaderboardFragment.this.loggedIn) {
                    LeaderboardEntry selectedUser = LeaderboardFragment.this.adapter.getEntries().get(position);
                    ReplaceInfoUtil.refreshModel(new Attendee(selectedUser.getId()));
                }
            }
        });
    }

    @Subscribe
    public void onAttendeeDBDownload(AttendeeApi.ResetEvent event) {
        loggedIn = this.isLoggedIn();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.layoutLeaderboard, container, false);
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops updates from reaching an adapter whose list view is gone.
        EventBus.unregister(this);

        super.onDestroyView();
    }

    /**
     * When the leaderboard is updated.
     *
     * @param event The event.
     */
    @Subscribe
    public void onLeaderboardUpdated(LeaderboardUpdatedEvent event) {
        // Events that arrive before setupListView has built the adapter are dropped; the adapter
        // then starts from GameApi's data.
        if (this.adapter == null) {
            return;
        }

        this.adapter.setEntries(event.getEntries());
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Enable stats at the top
        GameStatsFragment statsFragment = new GameStatsFragment();
        getChildFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.fragmentContainer, statsFragment)
                .commit();

        loggedIn = isLoggedIn();

        // Registered with each view, as onDestroyView unregisters, so a view recreated from the
        // back stack gets the updates again.
        EventBus.register(this);
    }


}
