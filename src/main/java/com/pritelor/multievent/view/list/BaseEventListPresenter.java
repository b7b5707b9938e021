/*
 * Turns streams of events into batched search results for a SearchResultsView, and opens the main
 * screen once a selected event's access check completes. loadFromStream and loadFromPairs both map
 * each event to a result on the io scheduler and collect results in batches of ten. withBatch
 * folds those batches into a growing list, which onEventsSuccess hands to the view on the main
 * thread. All subscriptions share one CompositeDisposable that detach clears, and each view call
 * is skipped when getView() is null. Errors and failed access results go to the view and then fall
 * back to the empty state if no items are shown.
 */
package com.pritelor.multievent.view.list;

import android.content.Context;
import android.content.Intent;

import app.clusterapi.EventDTO;
import app.event.EventAccessResult;
import app.event.EventGroupKey;
import app.event2.EventViewModel;
import search.EventSelectionListener;
import app.event2.SearchHandler;
import app.event2.SearchResult;
import app.indexer.SectionIndexListener;
import app.multievent.MultiEventComponent;
import app.util.AppLog;
import app.util.AppUtil;

import com.selbero.azimov.Loader;

import app.multievent.adapter.SearchResultsView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;

import presenter.BasePresenter;

public abstract class BaseEventListPresenter extends BasePresenter<SearchResultsView> implements EventSelectionListener {
    /**
     * Holds every load and access-check subscription; clear() in detach disposes them but leaves
     * the container usable for later loads.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    protected final MultiEventComponent component;

    protected final SearchHandler repository;

    protected final String listType;

    protected BaseEventListPresenter(MultiEventComponent component, String listType) {
        this.component = component;
        this.listType = listType;

        // Created once per presenter; both load paths use it to turn each EventDTO into a
        // SearchResult.
        this.repository = component.createSearchHandler();
    }

    /**
     * For a non-null group key, emits the key's own search result first and then the group's
     * events as results; a null key yields only the events.
     */
    private Publisher<SearchResult> createSource(GroupedFlowable<EventGroupKey, EventDTO> flowable) throws Exception {
        final Flowable<SearchResult> source = flowable.map(this.repository::toResult);
        EventGroupKey key = flowable.getKey();

        if(key != null) {
            return Flowable.just(this.repository.getSearchResult(key))
                    .concatWith(source);
        }

        return source;
    }

    private void handleResult(EventAccessResult result) throws Exception {
        // Only Complete opens the main activity; every other result is reported through
        // showRemoteError.
        if(result == EventAccessResult.Complete) {
            launchMainActivity();
        } else {
            showRemoteError(result);
        }
    }

    /**
     * Two columns only on a tablet with a list type other than "list": type "grid" on a tablet
     * gives 2, "list" on a tablet gives 1, and any type on a phone gives 1.
     */
    public int getSpanCount() {
        return !"list".equals(listType) && AppUtil.isTablet() ?
                2 : 1;
    }

    public String getListType() {
        return this.listType;
    }

    @Override
    public void loadProgram(EventViewModel item) {
        if(getView() == null) {
            return;
        }

        // load the selected event and open it once access is complete
        disposables.add(component.createProgramSource()
                .checkEvent(item.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResult, this::onError));
    }

    @Override
    public void detach() {
        super.detach();
        // Clearing after super.detach disposes in-flight loads so none of them call back into this
        // presenter.
        this.disposables.clear();
    }

    public void launchMainActivity() {
        final SearchResultsView view = getView();

        if(view != null) {
            final Context context = view.getActivity().getApplicationContext();

            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK
            // removes the activities already in that task.
            Intent intent = new Intent(context, Loader.getMainActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            context.startActivity(intent);
            // The current activity is finished as well, since the main activity replaces it.
            view.getActivity().finish();
        }
    }

    protected void loadFromStream(Flowable<EventDTO> stream) {
        final SearchResultsView view = getView();

        if(view != null) {
            view.setListCallback(getListCallback());
            // The empty append shows the content area without clearing items already in the
            // adapter, and showLoading only schedules the loading state.
            view.appendResults(new ArrayList<>());
            view.showLoading();

            // For 23 events, buffer gives batches of 10, 10 and 3; with the empty seed, scan emits
            // lists of 0, 10, 20 and 23 results. The first goes to appendResults and the rest
            // replace the list, and completion runs showEmptyIfNoEvents.
            disposables.add(stream.map(this.repository::toResult)
                    .buffer(10)
                    .startWith(new ArrayList<SearchResult>())
                    .scan(BaseEventListPresenter::withBatch)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onEventsSuccess, this::onError, this::showEmptyIfNoEvents));
        }
    }

    protected void loadFromPairs(Flowable<GroupedFlowable<EventGroupKey, EventDTO>> pairs) {
        final SearchResultsView view = getView();

        if(view != null) {
            view.setListCallback(getListCallback());
            view.appendResults(new ArrayList<>());
            view.showLoading();

            // concatMap subscribes to one group's source at a time, so each group's key result and
            // events stay together and groups keep their order.
            disposables.add(pairs.concatMap(this::createSource)
                    .buffer(10)
                    .startWith(new ArrayList<SearchResult>())
                    .scan(BaseEventListPresenter::withBatch)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onEventsSuccess, this::onError, this::showEmptyIfNoEvents));
        }
    }

    /**
     * Runs when a load completes and after every error or remote failure, so the empty state
     * appears whenever the adapter holds nothing.
     */
    public void showEmptyIfNoEvents() {
        final SearchResultsView view = getView();
        if(view != null) {
            view.showEmptyIfNoResults();
        }
    }

    /** The load's events so far with the next batch of them, in a new list. */
    private static List<SearchResult> withBatch(List<SearchResult> shown, List<SearchResult> batch) {
        // A fresh copy keeps lists already handed to the view from changing when later batches
        // arrive.
        List<SearchResult> events = new ArrayList<>(shown);
        events.addAll(batch);
        return events;
    }

    /**
     * An empty batch is appended so content is shown without clearing items already in the list;
     * a non-empty one holds all of the load's events so far and replaces the list.
     */
    public void onEventsSuccess(List<SearchResult> searchResults) {
        final SearchResultsView view = getView();
        if(view != null) {
            if (searchResults.isEmpty()) {
                view.appendResults(searchResults);
            } else {
                view.showResults(searchResults);
            }
        }
    }

    public void onError(Throwable e) {
        final SearchResultsView view = getView();

        if(view != null) {
            view.showError(e);
        }

        // The error is logged after the view is told, and the empty fallback follows.
        AppLog.verbose("MEGEventListPresenter", e.getMessage());

        showEmptyIfNoEvents();
    }

    public void showRemoteError(EventAccessResult result) {
        final SearchResultsView view = getView();

        if(view != null) {
            view.showFailure(result);
        }

        showEmptyIfNoEvents();
    }

    public SectionIndexListener<List<SearchResult>> getListCallback() {
        // Returning null leaves the adapter without a section indexer, which hides the fast
        // scroller.
        return null;
    }
}
