/*
 * Adds a sort state and a reload path to the base presenter. refresh subscribes to the subclass's
 * createLoadObservable on the io scheduler. On the main thread, onLoadResult reports an
 * EventResult.Error and then publishes the current state whatever the result was.
 */
package com.pritelor.multievent.view.list;

import app.clusterapi.EventResult;
import app.event.EventSort;
import search.SearchFailure;
import app.multievent.MultiEventComponent;
import app.multievent.MultiEventStrings;
import res.DrawableIds;

import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class StatefulEventListPresenter extends BaseEventListPresenter {
    /**
     * Starts as sort 0; getState returns it and each load result republishes it.
     */
    private EventSort state = new EventSort(0);

    protected StatefulEventListPresenter(MultiEventComponent component, String listType) {
        super(component, listType);
    }

    private void onLoadResult(EventResult result) throws Exception {
        if(result instanceof EventResult.Error) {
            Throwable cause = ((EventResult.Error) result).getCause();
            // An Error with a null cause is reported as a SearchFailure carrying the
            // getFavoriteLabel text.
            onError(cause == null ?
                    new SearchFailure(component.createStrings().getFavoriteLabel()) : cause);
        }

        // Published after both success and error, so the subclass redraws from the current state
        // in either case.
        this.publishState(this.state);
    }

    protected abstract Single<EventResult> createLoadObservable();

    public void setupEmptyView(EmptyView emptyView) {
        MultiEventStrings strings = component.createStrings();

        EmptyView.Builder.of(emptyView)
                .icon(DrawableIds.ic_empty_events)
                .title(strings.getAboutLabel())
                .message(strings.getInfoLabel())
                .build();
    }

    public EventSort getState() {
        return this.state;
    }

    public void refresh() {
        // Each call adds a new subscription to the shared disposables; an earlier load still
        // running is not cancelled.
        this.disposables.add(createLoadObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoadResult, this::onError));
    }

    public abstract void publishState(EventSort state);
}
