/*
 * Runs the attendee message stream as a staggered grid, or an empty view explaining why the stream
 * cannot be shown. onCreate builds an AttendeeLoader around dataListener and starts a full message
 * sync. onViewCreated looks up the views, and onActivityCreated then sets the grid layout and
 * calls refreshContent. refreshContent either shows loading and binds the adapter and listeners,
 * or builds the empty state. Loader results reach the adapter through dataListener, while bus
 * events and onResume pause and refresh the loader.
 */
package app.screens2;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.callbacks.DataListener;
import app.config.AppConfig;
import app.controller.AttendeeLoader;
import app.database.attendee.AttendeeDatabaseHolder;
import app.events.Nav;
import app.messaging.MessageUpdateEvent;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;
import app.res2.StringRes;
import adapters.SocialMessageAdapter;
import app.sync.AttendeeApi;
import app.sync.FeatureRestrictions;
import app.sync.MessageManager;
import app.sync.SyncPrefs;
import app.model.types.FragmentMode;
import app.ui.details.BooleanCallback;
import app.util.AppUtil;
import app.util.ReplaceInfoUtil;

import io.Subscribe;

public class AttendeeListFragment3 extends BaseFragment {

    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private SocialMessageAdapter attendeeListAdapter;
    private AttendeeLoader attendeeLoader;
    private SwipeRefreshLayout swipeRefresh;
    private View progressView;
    private Button retryButton;
    private EmptyView emptyView;
    /**
     * Set on the first data delivery and reset by showEmptyState; while false, refreshContent
     * shows the loading state before binding, so later refreshes keep the current list visible.
     */
    private boolean hasLoaded;

    @Override
    public FragmentMode getOptions() {
        // getColumnCount passes this mode to AppUtil.isPortraitSinglePane when choosing the column
        // count.
        return FragmentMode.MASTER;
    }

    /**
     * The floating button and the retry button both open the post screen by posting this Nav
     * route.
     */
    private void openPsnPost() {
        ReplaceInfoUtil.post(new Nav("/psn_post"));
    }

    /**
     * Called from onActivityCreated, the login and reset events, and after an opt-in result. When
     * the stream is available but no attendee database exists yet, nothing is bound and the
     * loading state stays until a later call finds a session.
     */
    private void refreshContent() {
        if (isAttendeeStreamAvailable()) {
            if (!hasLoaded) {
                showLoading();
            }
            if (hasSession()) {
                bindListeners();
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * A session exists exactly when a current attendee database is open.
     */
    private boolean hasSession() {
        return AttendeeDatabaseHolder.getCurrentDatabase() != null;
    }

    /**
     * Handed to the loader in onCreate, so every delivery from the loader runs onDataLoaded on
     * this fragment.
     */
    private final DataListener dataListener = new DataListener() {
        @Override
        public void onDataLoaded() {
            hasLoaded = true;

            // Stops the swipe spinner that onRefresh started.
            setRefreshing(false);

            // The adapter is cleared once the fragment is destroyed or shows its empty state.
            if (attendeeListAdapter != null) {
                attendeeListAdapter.setMessages(attendeeLoader.getData());
                // The progress view stays visible while the loader reports more to load and is
                // hidden once it reports complete.
                if (attendeeLoader.isComplete()) {
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                }
                // Also removes the loading state that showLoading put on the empty view.
                hideEmptyView();
            }
        }
    };


    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is created at most once until showEmptyState or onDestroy clears it; it takes
     * the channel id from the Nav category and uses the loader as its message listener. It is
     * reattached to the RecyclerView on every call.
     */
    private void setupAdapter() {
        if (attendeeListAdapter == null) {
            attendeeListAdapter = new SocialMessageAdapter();
            attendeeListAdapter.setChannelId(getNav().getCategory());
            attendeeListAdapter.setMessageListener(attendeeLoader);
        }
        recyclerView.setAdapter(attendeeListAdapter);
    }

    /**
     * Picks the first matching case: no sync token gives a login prompt, an opted-out user gets an
     * opt-in button, and anything else gets the disabled text. Clearing the adapter makes
     * dataListener skip view updates until setupAdapter builds a new one, and resetting hasLoaded
     * makes the next refresh show loading again.
     */
    private void showEmptyState() {
        hasLoaded = false;
        attendeeListAdapter = null;
        fab.setVisibility(View.GONE);
        int state, titleId, messageId;
        EmptyView.Builder dataBuilder = EmptyView.Builder.of(emptyView);
        if (!AttendeeApi.getInstance().hasSyncToken()) {
            titleId = StringRes.attendee_stream_login_title;
            messageId = StringRes.attendee_stream_login_message;
            // The button only starts login; a successful login reaches onLogin, which calls
            // refreshContent.
            dataBuilder.button(v -> AttendeeApi.getInstance().ensureLogin(getActivity(), null), getString(StringRes.EMPTY_ACTION_LABEL));
            state = 2;
        } else if (AttendeeApi.getInstance().isAttendeeListOptedOut()) {
            titleId = StringRes.attendee_stream_opted_out_title;
            messageId = StringRes.attendee_stream_opted_out_message;
            state = 0;

            dataBuilder.button(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local opt-out preference is cleared before the server opt-in request is
                    // sent.
                    SyncPrefs.putPref("Sync_user_attendee_list_opt_out", false);
                    AttendeeApi.getInstance().optIn(new BooleanCallback() {
                        @Override
                        public void onResult(Boolean result) {
                            // The result value is not checked; refreshContent re-evaluates
                            // availability itself and touches views, so it is posted to the UI
                            // thread.
                            AppUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshContent();
                                }
                            });
                        }
                    });
                    // Switches to state 1, the same state showLoading uses, while the opt-in
                    // request is pending.
                    emptyView.setState(1);
                }
            }, getString(StringRes.attendee_stream_opt_in));
        } else if (AttendeeApi.getInstance().isAttendeeListEnabled() && FeatureRestrictions.getInstance().isFeatureAllowed(FeatureRestrictions.Feature.attendee_stream)) {
            titleId = StringRes.attendee_stream_empty_title;
            // -1 marks "no message", and the builder below turns it into a null message.
            messageId = -1;
            state = 0;
        } else {
            titleId = StringRes.attendee_stream_disabled_title;
            messageId = StringRes.attendee_stream_disabled_message;
            state = 0;
        }
        dataBuilder.title(titleId)
            .message(messageId == -1 ? null : getString(messageId))
            .build();

        // The state is set after the builder has filled the view, then the view is shown.
        emptyView.setState(state);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        emptyView.setState(1);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the floating button, wires both post buttons and swipe-to-refresh, and attaches the
     * adapter. Each setter replaces the previous listener, so repeated refreshContent calls do not
     * stack handlers.
     */
    private void bindListeners() {
        fab.setVisibility(View.VISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPsnPost();
            }
        });


        setupAdapter();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is shown here and cleared by dataListener when the reloaded data
                // arrives.
                setRefreshing(true);
                reload();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPsnPost();
            }
        });
    }

    /**
     * All three must hold: a sync token, the attendee list enabled on the API side, and the
     * attendee_stream feature allowed.
     */
    private boolean isAttendeeStreamAvailable() {
        return AttendeeApi.getInstance().hasSyncToken() && AttendeeApi.getInstance()
            .isAttendeeListEnabled() && FeatureRestrictions.getInstance().isFeatureAllowed(FeatureRestrictions.Feature.attendee_stream);
    }

    /**
     * If the host activity can navigate back, the plain column count is used. Otherwise the
     * landscape count applies when isPortraitSinglePane is true, and the plain count when it is
     * false. The host must be a DualPanelActivity for the casts.
     */
    public int getColumnCount() {
        int count = AppConfig.getPsnMessageColumnsCount();
        int tabletCount = AppConfig.getPsnMessageColumnsCountLandscape();
        if (((DualPanelActivity) getActivity()).canNavigateBack()) {
            return count;
        }
        return AppUtil.isPortraitSinglePane(((DualPanelActivity) getActivity()), getOptions())
            ? tabletCount
            : count;
    }

    /**
     * swipeRefresh is only assigned in onViewCreated, so calls made before the view exists do
     * nothing.
     */
    public void setRefreshing(boolean refreshing) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(refreshing);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The column count is read once, when the layout manager is created.
        int columnCount = getColumnCount();
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columnCount,
            StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The first refreshContent runs only after the views and the layout manager exist.
        refreshContent();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is created before any view exists, so its results can arrive before the
        // adapter is set up; onDataLoaded guards against that with its null check.
        attendeeLoader = new AttendeeLoader(dataListener);
        attendeeLoader.init(getNav().getCategory());
        setHasOptionsMenu(true);
        requireRegistration();

        // Starts a full message sync each time the fragment is created.
        MessageManager.getInstance().syncAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The inflated layout is not attached here; the views are looked up in onViewCreated.
        return inflater.inflate(LayoutRes.fragment_attendee_stream, container, false);
    }

    @Override
    public void onDestroy() {
        // With the loader cleared, pauseLoading and reload do nothing. With the adapter cleared,
        // late loader callbacks skip all view updates.
        attendeeLoader = null;
        attendeeListAdapter = null;
        super.onDestroy();
    }


    /**
     * Null-guarded because onDestroy clears the loader while bus events may still arrive.
     */
    public void pauseLoading() {
        if (attendeeLoader != null) {
            attendeeLoader.pause();
        }
    }

    public void reload() {
        if (attendeeLoader != null) {
            attendeeLoader.refresh();
        }
    }

    @Subscribe
    public void onLogin(final AttendeeApi.LoginEvent loginEvent) {
        // A login can make the stream available, so the whole state is re-evaluated.
        refreshContent();
    }

    @Subscribe
    public void onMessageUpdate(final MessageUpdateEvent messageUpdateEvent) {
        // Any message update only pauses the loader; it is not refreshed here.
        pauseLoading();
    }

    @Subscribe
    public void onOnAttendeeDbReady(final AttendeeApi.ResetEvent resetEvent) {
        // Re-evaluates the view first, then pauses and refreshes the loader so it reloads against
        // the database that is now ready.
        refreshContent();
        pauseLoading();
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same pause-then-refresh as the reset event, done only when the stream is available
        // and a database session exists.
        if (isAttendeeStreamAvailable() && hasSession()) {
            pauseLoading();
            reload();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups must run before onActivityCreated, which uses recyclerView, fab and
        // emptyView.
        recyclerView = view.findViewById(ResourceIds.recycler_view);
        fab = view.findViewById(ResourceIds.fab);
        swipeRefresh = view.findViewById(ResourceIds.swipe_refresh);
        progressView = view.findViewById(ResourceIds.progress_view);
        retryButton = view.findViewById(ResourceIds.post_button);
        emptyView = view.findViewById(ResourceIds.empty_view);

        Integer fabColor = ThemeResources.ColorBuilder.create(getContext()).withDefaultRes(ResIdsFirst.fab_background).getColor();
        Integer rippleColor = ThemeResources.ColorBuilder.create(getContext()).withDefaultRes(ResIdsFirst.fab_ripple).getColor();

        // The theme tint is applied only when both colors resolve; otherwise the button keeps its
        // colors from the layout.
        if (fabColor != null && rippleColor != null) {
            fab.setBackgroundTintList(ColorStateList.valueOf(fabColor));
            fab.setRippleColor(rippleColor);
        }
    }
}
