/*
 * Shows the live message stream of one session, and lets the user post messages or open a reply
 * thread on a single message. When the stream cannot be accessed or has not opened yet, a
 * placeholder is shown instead. With the chat layout, onViewCreated wires the list, adapter,
 * bottom bar and composer, requests a server refresh and starts loader 0. That loader queries the
 * whole stream, or only one message's thread once parentMessage is set. Between onResume and
 * onPause a fixed-rate poll keeps asking ShareHelper for a refresh on a serial background
 * executor, and event-bus callbacks restart the loader when new messages arrive for this session.
 * The open thread is held both in parentMessage and in the static selectedMessage, is saved with
 * instance state and is cleared by handleBackPress. After the session's close time the composer is
 * swapped for a loading state and posting is refused.
 */
package app.screens2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.ScrollPinListener;
import com.selbero.azimov.view.SwipeRefreshListView;

import app.ui.details.Checkable2;

import chat.SessionMessage;

import io.Subscribe;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.events.Nav;

import app.res2.ConfigKeys;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;

import adapters.MemberCursorAdapter;

import app.sync.BackgroundExecutor;
import app.sync.ShareHelper;
import app.engagement.SessionLiveMessageTable;
import app.config.SemanticStrings;
import app.util.AppUtil;
import app.util.LiveSessionConfig;
import app.util.ReplaceInfoUtil;

public class SessionChatFragment extends app.screens2.BaseNavFragment2 implements LoaderManager.LoaderCallbacks<Cursor>, Checkable2 {
    /**
     * Key under which parentMessage is saved and restored.
     */
    private static final String ARG_PARENT_MESSAGE = "ARG_PARENT_MESSAGE";

    /**
     * Static, so the picked thread outlives this instance. onCreate and onResume reapply it in the
     * chat of the session it was picked in (selectedSessionId), and handleBackPress clears it
     * together with parentMessage.
     */
    public static SessionMessage selectedMessage = null;
    /**
     * Every check also requires selectedMessage to be non-null, so clearing only selectedMessage
     * in handleBackPress is enough to end the reapply. TextUtils.equals is used, so a null value
     * here never causes an exception.
     */
    private static String selectedSessionId = null;

    private boolean shouldPoll = true;
    /**
     * Set after a message is sent and consumed by the next onLoadFinished.
     */
    private boolean scrollToEnd = false;
    /**
     * Starts out false, so the setLoaded(false) call in onViewCreated returns early and the first
     * real change comes from onLoadFinished.
     */
    private boolean showingContent;
    private String sessionId;

    /**
     * Null means the main stream is shown, and a value means that message's thread is shown.
     */
    private SessionMessage parentMessage;

    private Disposable pollDisposable = null;
    /**
     * Cached by getSession; a null result is fetched again on each call.
     */
    private DataObject session;

    private BottomBarView bottomBar;
    public SwipeRefreshListView refreshList;
    private MemberCursorAdapter adapter;

    private View contentView;
    private View placeholderView;
    private View composerView;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // if there is a parent message restore it
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_PARENT_MESSAGE)) {
            parentMessage = (SessionMessage) savedInstanceState.getSerializable(ARG_PARENT_MESSAGE);
        }

        // A statically selected message of this session takes precedence
        if (selectedMessage != null && TextUtils.equals(selectedSessionId, getSessionId())) {
            // This runs after the bundle restore, so a selectedMessage of this session wins over
            // the saved parent.
            parentMessage = selectedMessage;
        }
    }

    private DataObject getSession() {
        if (session == null) {
            session = ShareHelper.getDataObject(getSessionId());
        }

        return session;
    }

    /**
     * Read lazily from the "details_session_id" argument; the fragment must have arguments. A
     * missing key leaves null, which is read again next time.
     */
    private String getSessionId() {
        if (sessionId == null) {
            sessionId = getArguments().getString("details_session_id");
        }

        return sessionId;
    }

    /**
     * Opening time for the stream, derived from the end date: an end at 1,000,000 ms with a
     * live-start setting of 600,000 ms gives 400,000. A non-Event returns 0, and a missing end
     * date returns a negative value, so isAfter treats both as already open.
     */
    private long getSessionStartOffset() {
        DataObject dataObject = getSession();

        if (!(dataObject instanceof Event)) return 0;

        Date sessionEndDate = ((Event) dataObject).getEndDate();
        long sessionEnd = sessionEndDate != null ? sessionEndDate.getTime() : 0;

        return sessionEnd - LiveSessionConfig.getSessionLiveStartMillis();
    }

    private void setupBottomBar() {
        final View view = getView();
        // Returns when there is no view yet.
        if (view == null) return;

        final Context context = getAppContext();
        final int colorResource = ResIdsFirst.composeDefaultColor;

        bottomBar = (BottomBarView) view.findViewById(ResourceIds.bottomBar);

        // Clearing the bar first means calling this again does not add a second compose item.
        bottomBar.removeAllItems();

        Integer color = ThemeResources.getColor(Controller.getAppContext(), "session_live_stream_compose_bgColor", true);

        composerView.setBackgroundColor(color);

        final String composeString = getString(StringRes.composeLabel);
        final Drawable composeIcon = ThemeResources.DrawableBuilder.create(context)
            .withResource(ResIdsSecond.composeIcon)
            .build();

        // The compose item is tinted with the default compose color and opens the compose screen.
        new BarItem.Builder(composeString, composeIcon)
            .setTint(ThemeResources.ColorBuilder.create(context)
                .withDefaultRes(colorResource)
                .getColor()
            ).setOnClickRunnable(() -> {
                openComposeScreen();
            })
            .setParent(bottomBar)
            .build();
    }

    private void disableRefresh() {
        refreshList.setDisabled(true);
    }

    /**
     * Used once the session has ended: it disables pull-to-refresh, hides the bottom bar and shows
     * the loading indicator.
     */
    private void resetComposer() {
        disableRefresh();
        hideBottomBar();
        showLoadingIndicator();
    }

    private void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Inflated against the parent for layout params but not attached; the list shows it through
     * setEmptyView when it has no rows.
     */
    private void setupEmptyView(ViewGroup viewParent) {
        emptyView = LayoutInflater
            .from(getAppContext())
            .inflate(LayoutRes.emptyState, viewParent, false);

        ((ImageView) emptyView.findViewById(ResourceIds.emptyImage)).setImageResource(ResIdsSecond.emptyStateIcon);
        ((TextView) emptyView.findViewById(ResourceIds.emptyTitle)).setText(StringRes.emptyStreamTitle);
        ((TextView) emptyView.findViewById(ResourceIds.emptyMessage)).setText(StringRes.emptyStreamMessage);

        refreshList.setEmptyView(emptyView);
    }

    /**
     * The IME send action and the send button both go through sendMessage.
     */
    private void setupComposer(ViewGroup viewParent) {
        final EditText editText = (EditText) viewParent.findViewById(ResourceIds.composeText);

        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> onComposeEditorAction(editText, textView, actionId, keyEvent));

        final ImageButton sendButton = (ImageButton) viewParent.findViewById(ResourceIds.sendButton);

        sendButton.setOnClickListener(view -> {
            onSendClick(editText, view);
        });
    }

    private boolean isStreamTimerStopped() {
        // A null disposable means "not polling". stopPolling nulls it again, so this is true after
        // a pause.
        return pollDisposable == null;
    }

    /**
     * Inclusive, so a time equal to now already counts as passed.
     */
    private boolean isAfter(long timeMillis) {
        return System.currentTimeMillis() >= timeMillis;
    }

    private boolean canAccessStream() {
        return ShareHelper.isAccessible(getAppContext());
    }

    /**
     * With an end at 1,000,000 ms and a close setting of 300,000 ms, the session counts as ended
     * only once now exceeds 1,300,000. A non-Event never ends, and a missing end date counts as 0.
     */
    private boolean isSessionEnded() {
        DataObject dataObject = getSession();

        if (!(dataObject instanceof Event)) return false;

        Event event = (Event) dataObject;

        long now = System.currentTimeMillis();

        Date sessionEndDate = event.getEndDate();
        long sessionEnd = sessionEndDate != null ? sessionEndDate.getTime() : 0;

        return now > sessionEnd + LiveSessionConfig.getSessionLiveCloseMillis();
    }

    private void openComposeScreen() {
        Nav nav = new Nav("/session_live_stream_compose");

        nav.setSessionId(getSessionId());

        // Posts a navigation to the compose route carrying this session's id.
        ReplaceInfoUtil.postWithOptions(nav, true);
    }

    private boolean onComposeEditorAction(EditText composeEditText, TextView textView, int actionId, KeyEvent keyEvent) {
        // check for the send action
        boolean handled = false;
        // Only the send action is handled; returning false for any other action leaves it to the
        // default editor handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendMessage(composeEditText);
            handled = true;
        }
        return handled;
    }

    private void onSendClick(EditText composeEditText, View view) { sendMessage(composeEditText); }

    private void onMessageClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Cell clicks are ignored while a parent message is selected
        if (parentMessage != null) {
            return;
        }

        selectMessage(position);
    }

    /**
     * Focuses the compose field and opens the keyboard, then selects the message.
     */
    private void onReplyRequested(int position) {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        // focus on compose
        EditText composeText = (EditText) rootView.findViewById(ResourceIds.composeText);
        composeText.requestFocus();
        app.util.AppUtil.showKeyboard(getActivity(), composeText);
        selectMessage(position);
    }

    /**
     * Builds the message from the adapter's cursor row at the given position, then updates both
     * the instance field and the static copy, so a new instance for the same session reopens this
     * thread.
     */
    private void selectMessage(int position) {
        if (getView() == null) return;

        SessionMessage newMessage = new SessionMessage((Cursor) adapter.getItem(position));
        parentMessage = newMessage;
        // Keep a static reference to the selected message
        selectedMessage = newMessage;
        selectedSessionId = getSessionId();

        // set header and scroll to start
        adapter.setHeader(newMessage);
        ListView listView = refreshList.getListView();
        // Scrolls to the top so that the header showing the parent message is visible.
        listView.setSelectionAfterHeaderView();
        // Remove the footer scroll behavior
        listView.setOnScrollListener(null);

        // Show the composer instead of the bottom bar
        bottomBar.setVisibility(View.GONE);
        // Replies are typed in the inline composer while a thread is open.
        composerView.setVisibility(View.VISIBLE);

        // Swap cursors with new query
        restartLoader();
    }

    /**
     * Pins the bottom bar as a footer using its configured height; onLoadFinished installs it only
     * for the main stream.
     */
    private void setupScrollListener() {
        final int bottomBarHeight = getResources().getDimensionPixelSize(ConfigKeys.bottomBarHeight);

        refreshList.getListView().setOnScrollListener(new ScrollPinListener(ScrollPinListener.PinMode.FOOTER, null, 0, bottomBar, bottomBarHeight));
    }

    private void showLoadingIndicator() {
        final View rootView = getView();
        if (rootView == null) return;

        rootView
            .findViewById(ResourceIds.loadingIndicator)
            .setVisibility(View.VISIBLE);
    }

    /**
     * Three outcomes: without stream access a permission message is shown; before the opening time
     * the opening time is shown; otherwise the chat layout is used. Neither placeholder layout
     * contains the refresh list, which is how onViewCreated detects them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Check if streaming is available
        if (!canAccessStream()) {

            final View rootView = inflater.inflate(LayoutRes.emptyState, container, false);
            ((ImageView)rootView.findViewById(ResourceIds.emptyImage)).setImageResource(ResIdsSecond.emptyStateIcon);
            ((TextView)rootView.findViewById(ResourceIds.emptyTitle)).setText(SemanticStrings.getSessionLiveStreamPermission());
            rootView.findViewById(ResourceIds.emptyMessage).setVisibility(View.GONE);

            return rootView;
        }

        final long startTime = getSessionStartOffset();

        if (!isAfter(startTime)) {
            final View rootView = inflater.inflate(LayoutRes.emptyState, container, false);
            ((ImageView)rootView.findViewById(ResourceIds.emptyImage)).setImageResource(ResIdsSecond.emptyStateIcon);
            ((TextView)rootView.findViewById(ResourceIds.emptyTitle)).setText(SemanticStrings.getSessionLiveStreamNotOpenedYetTitle());

            // Formats the opening time with the short date and time styles of the default locale.
            String startTimeString = SimpleDateFormat
                .getDateTimeInstance(
                    SimpleDateFormat.SHORT,
                    SimpleDateFormat.SHORT
                ).format(new Date(startTime));

            ((TextView)rootView.findViewById(ResourceIds.emptyMessage)).setText(
                getString(StringRes.streamOpensFormat, startTimeString)
            );

            return rootView;
        }

        return inflater.inflate(LayoutRes.chatLayout, container, false);
    }

    @Override
    protected boolean shouldShowHint() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the root view is a ViewGroup.
        final ViewGroup viewGroupParent = (ViewGroup) view;

        refreshList = (SwipeRefreshListView) viewGroupParent.findViewById(ResourceIds.refreshList);

        // The list is missing when an empty-state layout was inflated
        if (refreshList == null) return;

        // Divider in the theme color, 6 dp high.
        refreshList.getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), ResIdsFirst.dividerColor)));
        refreshList.getListView().setDividerHeight(AppUtil.dpToPx(6));

        refreshList.setOnRefreshListener(this::requestSessionRefresh);

        refreshList.setOnItemClickListener((parent, view1, position, id) -> onMessageClick(parent, view1, position, id));

        contentView = viewGroupParent.findViewById(ResourceIds.content);
        placeholderView = viewGroupParent.findViewById(ResourceIds.placeholder);
        // The adapter reports reply taps to onReplyRequested with the row position.
        adapter = new MemberCursorAdapter(getActivity(), this, getSessionId(), position -> onReplyRequested(position));

        refreshList.setAdapter(adapter);

        composerView = view.findViewById(ResourceIds.composer);

        setupBottomBar();
        setupComposer(viewGroupParent);
        setupEmptyView(viewGroupParent);

        // The same checks that onCreateView used; the refresh and the loader start only when the
        // stream is accessible and open.
        if (canAccessStream() && isAfter(getSessionStartOffset())) {
            requestSessionRefresh();

            // An ended session still loads its past messages, but the composer is reset.
            if (isSessionEnded()) {
                resetComposer();
            }

            // create loader for local data
            restartLoader();
        }

        setLoaded(false);
    }

    /**
     * Schedules a refresh only when no poll is running; the first one runs after a full interval,
     * not immediately.
     */
    private void startPolling() {
        if (isStreamTimerStopped()) {
            // shouldPoll is set to true here, so onResume starts polling again.
            shouldPoll = true;

            long streamUpdateFrequencyMillis = LiveSessionConfig.getStreamUpdateFrequencyMillis();

            pollDisposable = BackgroundExecutor
                .getInstance()
                .getScheduler()
                .scheduleAtFixedRate(
                    this::requestSessionRefresh,
                    streamUpdateFrequencyMillis,
                    streamUpdateFrequencyMillis,
                    TimeUnit.MILLISECONDS
                );
        }
    }

    private void stopPolling() {
        if (pollDisposable != null) {
            // Polling then resumes only after startPolling runs again. The disposable is nulled,
            // so isStreamTimerStopped becomes true.
            pollDisposable.dispose();
            // Nulling the disposable lets the next startPolling schedule a new poll.
            pollDisposable = null;
        }
    }

    /**
     * Static and given plain values, so the background task holds no reference to the fragment.
     */
    private static void notifyStreamRefresh(Context context, String sessionId) {
        ShareHelper
            .getInstance()
            .notifyRefresh(
                context,
                sessionId
            );
    }

    /**
     * The context and session id are captured on the calling thread. Nothing is queued when the
     * fragment is detached or has no session id, and the serial executor runs queued refreshes one
     * at a time, in order.
     */
    private void requestSessionRefresh() {
        final Context context = getContext();
        final String sessionId = getSessionId();

        if (context == null || TextUtils.isEmpty(sessionId)) return;

        BackgroundExecutor
            .getSerialExecutor()
            .execute(() -> notifyStreamRefresh(context, sessionId));
    }

    @Override
    public boolean usesEventBusOnResume() {
        return true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter is null when the chat layout was never set up.
        if (adapter != null) adapter.swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored because only loader 0 is used; the query depends on
        // parentMessage alone.
        if (parentMessage == null) {
            return SessionLiveMessageTable.queryStreamMessages(getAppContext(), getSessionId());
        } else {
            return SessionLiveMessageTable.queryThreadMessages(getAppContext(), getSessionId(), parentMessage.getMessageId());
        }
    }

    @Override
    public boolean handleBackPress() {
        // Back from an open thread returns to the main stream and consumes the event by returning
        // true. Otherwise the event passes through, as it does on an empty-state layout.
        if (parentMessage != null && adapter != null) {
            parentMessage = null;

            // Release fragment-level reference of selected message
            selectedMessage = null;
            // Drops the header and scrolls back to the top of the stream.
            adapter.setHeader(null);
            refreshList.getListView().setSelectionAfterHeaderView();

            // Reset go-back state to main stream
            bottomBar.setVisibility(View.VISIBLE);
            composerView.setVisibility(View.GONE);

            // Reloads, so the loader now queries the whole stream.
            restartLoader();
            return true;
        }

        return false;
    }

    /**
     * Always uses id 0 with no args; restarting makes onCreateLoader choose between the stream and
     * thread queries again.
     */
    private void restartLoader() {
        LoaderManager
            .getInstance(this)
            .restartLoader(
                0,
                null,
                this
            );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        // Stops the pull-to-refresh spinner once local data arrives.
        refreshList.setRefreshing(false);

        setLoaded(true);

        if (scrollToEnd) {
            // Jumps to the last row once after a send, then clears the flag.
            refreshList.setSelection(refreshList.getCount() - 1);
            scrollToEnd = false;
        }

        if (parentMessage == null) {
            // The footer pin is used only in the main stream; selectMessage and onResume remove it
            // while a thread is shown.
            setupScrollListener();
        }
    }

    protected void postMessage(String text) {
        // An ended session resets the composer and stores nothing.
        if (isSessionEnded()) {
            resetComposer();
            return;
        }

        // A reply carries the parent's id, and a stream message carries null.
        String parentId = parentMessage == null ? null : parentMessage.getMessageId();

        SessionLiveMessageTable.insertLocalMessage(
            getSessionId(),
            text,
            SessionLiveMessageTable.MessageType.MESSAGE,
            parentId,
            false
        );

        // The message is inserted locally first, then a server refresh is requested and the loader
        // is restarted so the new row appears.
        requestSessionRefresh();
        restartLoader();
    }

    /**
     * "  hi  " is posted as "hi", while "   " sets an error and leaves the field as it is. The
     * keyboard is hidden and the field is cleared before posting. scrollToEnd is set even when
     * postMessage refuses an ended session.
     */
    private void sendMessage(EditText composeText) {
        String message = composeText.getText().toString();

        // An empty or whitespace-only field shows an error instead of posting. Other text is
        // posted trimmed.
        if (TextUtils.isEmpty(message.trim())) {
            composeText.setError(getString(StringRes.emptyMessageError));
        } else {
            final View rootView = getView();
            if (rootView != null) {
                app.util.AppUtil.hideKeyboard(getActivity(), rootView.getWindowToken());
            }

            composeText.setText("");

            postMessage(message.trim());
            scrollToEnd = true;
        }
    }

    /**
     * Always animates the crossfade.
     */
    public void setLoaded(boolean loaded) {
        setContentVisible(loaded, true);
    }

    @Subscribe
    public void onStreamMessageSynced(ShareHelper.StreamMessageSyncedEvent event) {
        // Events for other sessions are ignored.
        if (getSessionId().equals(event.sessionId)) {
            if (refreshList != null) {
                refreshList.setRefreshing(false);
            }
        }
    }

    @Subscribe
    public void onNewStreamMessageReceived(ShareHelper.NewStreamMessageEvent event) {
        if (getSessionId().equals(event.sessionId)) {
            // Reloads the local query so that newly stored messages appear.
            restartLoader();
        }
    }

    @Override
    public void onPause() {
        // The poll is stopped before the superclass pause runs.
        stopPolling();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming restarts polling unless it was turned off. onPause only stops it for the pause.
        if (shouldPoll) {
            startPolling();
        }

        // Reapplies the static thread selection in the same way as selectMessage, without
        // restarting the loader; onCreate has already put it into parentMessage, so the query
        // already matches.
        if (selectedMessage != null && adapter != null && TextUtils.equals(selectedSessionId, getSessionId())) {
            // set header and scroll to start
            adapter.setHeader(selectedMessage);
            ListView listView = refreshList.getListView();
            listView.setSelectionAfterHeaderView();

            // Remove the footer scroll behavior
            listView.setOnScrollListener(null);

            // Show the composer instead of the bottom bar
            bottomBar.setVisibility(View.GONE);
            composerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null parentMessage is saved as well, and onCreate then restores it as null.
        outState.putSerializable(ARG_PARENT_MESSAGE, parentMessage);
        super.onSaveInstanceState(outState);
    }

    public void setContentVisible(boolean visible, boolean animate) {
        // Does nothing when the state is unchanged.
        if (showingContent == visible) {
            return;
        }
        showingContent = visible;

        if (visible) {
            if (animate) {
                placeholderView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }
            placeholderView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            // The empty view is shown only with the content, and it is hidden while the
            // placeholder is visible.
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                placeholderView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            placeholderView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public interface OnPositionSelectedListener {
        /**
         * Receives the selected list position.
         */
        void onPositionSelected(int position);
    }
}
