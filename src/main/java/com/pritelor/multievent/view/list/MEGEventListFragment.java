/*
 * Acts as the SearchResultsView for a StatefulEventListPresenter taken from the
 * MultiEventComponent, showing results in a RecyclerView grid with a fast scroller, a
 * pull-to-refresh layout and an EmptyView. The presenter is created in onCreate, attached and
 * asked to publish its state in onStart, and detached in onDestroy. The event bus and a date/time
 * broadcast receiver are registered only between onStart and onStop. Loading appears only after a
 * 200 ms delay on a main-looper handler, and any result, failure or error cancels that pending
 * post. Pull-to-refresh and clock, date or time-zone changes call presenter.refresh, and returning
 * the app to the foreground republishes the presenter's state.
 */
package com.pritelor.multievent.view.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.event.EventAccessResult;
import app.event.PublicEventCheck;
import app.event2.ErrorDialogPresenter;
import app.event2.SearchResult;
import app.indexer.SectionIndexListener;
import app.multievent.MultiEventComponent;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.util.ApiSigning;
import app.util.AppUtil;

import com.pritelor.core.model.CoreModel;
import com.pritelor.core.view.list.SectionScrollIndicator;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.multievent.adapter.ResultsAdapter;
import app.multievent.adapter.SearchResultsView;

import io.Subscribe;

import app.bus.EventBus;

import java.io.IOException;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

import messages.MessageView;
import snackbar.SnackbarBuilder;

public class MEGEventListFragment extends Fragment implements SearchResultsView, LifecycleObserver {
    private ResultsAdapter adapter;

    private EmptyView emptyView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Starts with no public event found, so the empty view may move to state 101 until the event
     * bus reports otherwise.
     */
    private PublicEventCheck publicEventsState = new PublicEventCheck(false);

    private VerticalRecyclerViewFastScroller fastScroller;

    private StatefulEventListPresenter presenter;

    private MultiEventComponent component;

    private FrameLayout contentContainer;

    /**
     * The pending delayed loading task; each showLoading replaces it, and every path that shows
     * content, a failure or an error removes it.
     */
    private Runnable timeoutRunnable;

    private Handler handler;

    /**
     * Null until a section index listener is set; while null the fast scroller stays hidden.
     */
    private SectionIndexListener<List<SearchResult>> listCallback;

    private void reload() {
        presenter.refresh();
    }

    private static void onRetry(View view) {
        ApiSigning.openWifiSettings();
    }

    private static void onEmptyAction(View view) {

    }

    private static void onDialogAction(DialogInterface dialogInterface, int actionIndex) {

    }

    /**
     * Reached only through the delayed post from showLoading; pull-to-refresh is disabled while
     * the list is hidden behind the empty view in state 1.
     */
    private void showLoadingState() {
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);

        emptyView.setState(1);
        emptyView.setVisibility(View.VISIBLE);

        contentContainer.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);

        emptyView.setState(0);
        emptyView.setVisibility(View.VISIBLE);

        contentContainer.setVisibility(View.GONE);
        // Runs after setting state 0 so it can switch to state 101 when no public event was found.
        updateEmptyViewState();
    }

    private void updateListVisibility() {
        fastScroller.setVisibility(this.listCallback == null ? View.GONE : View.VISIBLE);
    }

    private void updateEmptyViewState() {
        int state = emptyView.getState();

        // Switches only from state 0 or 101, when no public event was found and a view exists for
        // 101; state 0 with getPublicEventFound false and a 101 view becomes 101, while state 1
        // stays unchanged.
        if((state == 0 || state == 101)
                && !publicEventsState.getPublicEventFound()
                && emptyView.getViewForState(101) != null) {
            emptyView.setState(101);
        }
    }

    @Override
    public void showResults(List<SearchResult> events) {
        // Replaces the whole list, so the section index listener registers these items in the same
        // step.
        this.adapter.setItems(events);

        if(this.listCallback != null) {
            this.listCallback.register(events);
        }

        showContent();
    }

    @Override
    public void showLoading() {
        // Removing the earlier post first keeps at most one pending; a load that shows content
        // within 200 ms cancels it before the loading state appears.
        handler.removeCallbacks(timeoutRunnable);
        timeoutRunnable = this::showLoadingState;
        handler.postDelayed(timeoutRunnable, 200);
    }

    @Override
    public void showContent() {
        // Cancels a pending loading post so it cannot hide the content just shown.
        handler.removeCallbacks(timeoutRunnable);

        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);

        emptyView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);

        updateListVisibility();
    }

    public void setupEmptyView() {
        presenter.setupEmptyView(emptyView);
    }

    /**
     * Builds the presenter from the component's map helper and the fragment arguments; subclasses
     * may supply another one.
     */
    protected StatefulEventListPresenter createPresenter(MultiEventComponent component, Bundle arguments) {
        return component.createMapHelper()
                .createAdapter(arguments);
    }

    @Override
    public void showEmptyIfNoResults() {
        // Only an empty adapter shows the empty state, so an error after items arrived keeps them
        // visible.
        if(this.adapter.getItemCount() == 0) {
            showEmptyState();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        if(this.presenter != null) {
            this.presenter.publishState(this.presenter.getState());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adding an observer to an already started lifecycle delivers ON_START at once, before the
        // presenter exists, which is why onAppForegrounded checks it for null.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        this.component = CoreModel.getInstance().getComponent(MultiEventComponent.class);
        this.presenter = createPresenter(this.component, getArguments());
        // The main looper makes the delayed loading state run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_meg_event_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes a pending loading post so showLoadingState never touches views after
        // destruction.
        handler.removeCallbacks(this.timeoutRunnable);

        // Detach clears the presenter's subscriptions, so no load calls back into this fragment.
        this.presenter.detach();

        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    @Subscribe
    public void onPublicEventsStateChanged(PublicEventCheck state) {
        this.publicEventsState = state;
        this.updateEmptyViewState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.register(this);

        // The view is attached before publishing state so anything published reaches this
        // fragment.
        this.presenter.attachView(this);
        this.presenter.publishState(this.presenter.getState());

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);

        // Registered on the activity here and unregistered in onStop, so the two calls must stay
        // paired.
        requireActivity().registerReceiver(this.dateTimeReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.unregister(this);

        requireActivity().unregisterReceiver(this.dateTimeReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(ResourceIds.empty_view);
        contentContainer = view.findViewById(ResourceIds.list_container);
        refreshLayout = view.findViewById(ResourceIds.swipe_refresh_layout);
        fastScroller = view.findViewById(ResourceIds.fast_scroller);

        SectionScrollIndicator indicator = view.findViewById(ResourceIds.section_indicator);

        refreshLayout.setOnRefreshListener(this::reload);

        // The adapter must exist before setListCallback below, which passes the listener to it.
        adapter = new ResultsAdapter(presenter.getListType(), presenter);

        RecyclerView recyclerView = view.findViewById(ResourceIds.recycler_view);

        final GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), presenter.getSpanCount());
        // On a tablet with a span count of 2, a view-type-0 item takes 2 spans and every other
        // item 1; phones keep the default of one span each.
        if(AppUtil.isTablet()) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // headers take the whole row, every other item a single span
                    if(adapter.getItemViewType(position) == 0) {
                        return presenter.getSpanCount();
                    }

                    return 1;
                }
            });
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The fast scroller follows the RecyclerView's scrolling and starts with its handle at the
        // top.
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

        fastScroller.setRecyclerView(recyclerView);
        fastScroller.moveHandleToPosition(0.0f);
        fastScroller.setSectionIndicator(indicator);

        // Starts with no section index, which also hides the fast scroller until a load sets the
        // presenter's callback.
        setListCallback(null);

        // Runs after the views are found, since the presenter configures the empty view found
        // above.
        setupEmptyView();
    }

    @Override
    public void appendResults(List<SearchResult> searchResults) {
        // Appended items are added to the existing list rather than replacing it, unlike
        // showResults.
        this.adapter.appendItems(searchResults);

        if(this.listCallback != null) {
            // Appended items are added to the section index, as in showResults.
            this.listCallback.register(searchResults);
        }

        this.showContent();
    }

    @Override
    public void showFailure(EventAccessResult result) {
        // Cancels the pending loading post and re-enables pull-to-refresh so the user can retry
        // after the dialog.
        handler.removeCallbacks(this.timeoutRunnable);

        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);

        new ErrorDialogPresenter(getActivity())
                .showFailureDialog(result, MEGEventListFragment::onDialogAction);

        showEmptyIfNoResults();
    }

    @Override
    public void showError(Throwable error) {
        handler.removeCallbacks(this.timeoutRunnable);

        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);

        // An IOException or no network gives an indefinite snackbar whose action opens Wi-Fi
        // settings; any other error shows its own message for a long duration.
        if(error instanceof IOException || !ApiSigning.isNetworkAvailable()) {
            SnackbarBuilder.make(this.emptyView)
                    .message(component.createStrings().getSortLabel())
                    .duration(MessageView.ToastDuration.INDEFINITE)
                    .setActionText(component.createStrings().getFilterLabel(), MEGEventListFragment::onRetry)
                    .show();
        } else {
            SnackbarBuilder.make(this.emptyView)
                .message(error.getMessage())
                .duration(MessageView.ToastDuration.LONG)
                .setActionRes(StringRes.dismiss, MEGEventListFragment::onEmptyAction)
                .show();
        }

        showEmptyIfNoResults();
    }

    @Override
    public void setListCallback(SectionIndexListener<List<SearchResult>> listCallback) {
        // Must run after the adapter is created; the same listener goes to the adapter and decides
        // fast-scroller visibility.
        this.listCallback = listCallback;
        this.adapter.setSectionIndexer(listCallback);

        updateListVisibility();
    }

    private final BroadcastReceiver dateTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any of the three registered actions triggers a refresh, so shown results follow the
            // changed date, time or time zone.
            if (Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_DATE_CHANGED.equals(action)) {
                MEGEventListFragment.this.presenter.refresh();
            }
        }
    };
}
