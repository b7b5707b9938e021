/*
 * Lists the live polls of one session and lets the user open a single poll. pollId decides what
 * the loader queries: null gives all active polls for the session, and a value gives that one
 * poll. Tapping a poll sets pollId and the static selectedPollId and restarts the loader; back
 * clears both and returns to the list. Because selectedPollId is static, a value left by one
 * instance is picked up by the next in onCreate and onResume, over any saved pollId.
 * Pull-to-refresh fetches through ShareHelper, and a PollsUpdatedEvent for the same session
 * reloads the cursor.
 */
package app.screens2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.view.SwipeRefreshListView;

import adapters.RowAdapter;
import adapters.PollResultsAdapter;
import app.config.AppConfig;
import app.engagement.LivePoll;
import app.res2.LayoutRes;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.sync.ShareHelper;
import app.ui.details.Checkable2;
import app.util.AppUtil;

import io.Subscribe;

import java.util.List;

import org.json.JSONArray;

/**
 * The polls fragment
 */
public class PollsFragment extends BaseNavFragment2 implements Checkable2, LoaderManager.LoaderCallbacks<Cursor> {

    public static String selectedPollId;

    private String sessionId;

    private SwipeRefreshListView refreshLayout;

    private PollResultsAdapter pollAdapter;

    private Integer pollId;

    private boolean canShowPoll() {
        // True when poll details are not shown separately, or when a poll is already selected. It
        // is read only once, when the adapter is built.
        return !AppConfig.isPollDetailsSeparate() || pollId != null;
    }

    /**
     * @return the session id
     */
    private String getSessionId() {
        return sessionId;
    }

    /**
     * Use this to answer this specific poll
     *
     * @param pollId  the poll id
     * @param answers the answers
     */
    private void submitPollAnswers(int pollId, List answers) {
        // The answers are wrapped in a JSONArray, and a fetch follows so the displayed polls are
        // refreshed after saving.
        LivePoll.saveAnswers(getSessionId(), pollId, new JSONArray(answers), false);
        refreshPolls();
    }

    private void onPollTagSelected(View view) {
        // The row's tag must hold an Integer poll id; the static copy lets a later instance reopen
        // the same poll.
        pollId = (Integer) view.getTag();
        selectedPollId = pollId.toString();
        pollAdapter.setShowResults(true);
        restartLoader();
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void onRefreshDone(Boolean success) {
        // The spinner is stopped through runOnUiThread whether or not the fetch succeeded.
        AppUtil.runOnUiThread(this::stopRefreshing);
    }

    private void refreshPolls() {
        ShareHelper.getInstance()
                .fetch(
                        getActivity(),
                        getSessionId(),
                        this::onRefreshDone);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (pollAdapter != null) {
            pollAdapter.swapCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(
            int loaderId,
            Bundle args) {
        // Example: after a tap on a row tagged 7, pollId is 7 and the single-poll loader is used;
        // with pollId null, the active polls of the session are loaded.
        return (pollId == null)
                ? LivePoll.getActivePollsLoader(
                getAppContext(),
                getSessionId())
                : LivePoll.getSinglePollLoader(
                getAppContext(),
                pollId);
    }

    /**
     * Creates and sets up the poll adapter
     *
     * @return the new adapter
     */
    protected RowAdapter createAdapter() {
        pollAdapter = new PollResultsAdapter(
                getActivity(),
                canShowPoll(),
                this::submitPollAnswers);

        pollAdapter.setClickListener(this::onPollTagSelected);

        return pollAdapter;
    }

    /**
     * Will create the empty view for the list
     *
     * @return the new view
     */
    protected View createEmptyView() {
        final String title = getString(StringRes.EMPTY_POLLS_TITLE);
        final String message = getString(StringRes.EMPTY_POLLS_MESSAGE);

        final View emptyView = View.inflate(getAppContext(), LayoutRes.EMPTY_VIEW, null);
        ImageView img = (ImageView) emptyView.findViewById(ResourceIds.EMPTY_ICON);
        img.setImageResource(ResIdsSecond.EMPTY_POLLS_ICON);
        TextView titleView = (TextView) emptyView.findViewById(ResourceIds.EMPTY_TITLE);
        titleView.setText(title);
        TextView messageView = (TextView) emptyView.findViewById(ResourceIds.EMPTY_MESSAGE);
        // An empty message hides its view instead of leaving a blank line.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }

        return emptyView;
    }

    protected int getLayoutRes() {
        return LayoutRes.POLLS_FRAGMENT;
    }

    /**
     * Loads the poll data through the loader manager.
     */
    protected void restartLoader() {
        // Loader id 0 is reused, so each call drops the previous loader and builds a new one from
        // the current pollId.
        LoaderManager.getInstance(this).restartLoader(
                0,
                null,
                this);
    }

    @Override
    public void onLoadFinished(
            Loader<Cursor> loader,
            Cursor cursor) {
        pollAdapter.swapCursor(cursor);
    }

    @Override
    public boolean handleBackPress() {
        // Both must be set to leave the single-poll view; false lets the caller handle the press
        // when the list is already showing.
        if ((pollId != null) && (selectedPollId != null)) {
            pollId = null;
            pollAdapter.setShowResults(false);
            selectedPollId = null;
            restartLoader();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must exist, and the session id read here is used for loading, fetching and
        // event filtering.
        sessionId = getArguments().getString("details_session_id");

        if ((savedInstanceState != null) && savedInstanceState.containsKey("ARG_POLL_ID")) {
            pollId = (Integer) savedInstanceState.getSerializable("ARG_POLL_ID");
        }

        // A non-null static selection wins over the saved state: a saved 3 with selectedPollId "5"
        // gives pollId 5.
        if (selectedPollId != null) {
            pollId = Integer.valueOf(selectedPollId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), null);
    }

    @Subscribe
    public void onPollsUpdated(
            ShareHelper.PollsUpdatedEvent event) {
        // Events for other sessions are ignored.
        if (getSessionId().equals(event.sessionId)) {
            restartLoader();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (selectedPollId != null) {
            pollId = Integer.valueOf(selectedPollId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This is stored with putSerializable, so a null pollId is saved as null; onCreate reads
        // it back with getSerializable, so a null value is restored as null.
        outState.putSerializable("ARG_POLL_ID", pollId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshListView) view.findViewById(ResourceIds.POLLS_LIST);
        refreshLayout.setEmptyView(createEmptyView());
        refreshLayout.setOnRefreshListener(this::refreshPolls);
        refreshLayout.setAdapter(null);
        // createAdapter also stores pollAdapter, which onLoadFinished, onLoaderReset and
        // handleBackPress use, so it runs before the loader is started.
        refreshLayout.setAdapter(createAdapter());
        restartLoader();
        // The loader shows the current data while this fetch runs.
        refreshPolls();
    }

    @Override
    public boolean usesEventBusOnResume() {
        return true;
    }

    @Override
    protected boolean shouldShowHint() {
        return true;
    }
}
