package app.multievent.adapter;

import app.event.EventFilter;
import app.event.EventSort;
import app.multievent.MultiEventComponent;
import app.clusterapi.EventResult;

import com.pritelor.multievent.view.list.StatefulEventListPresenter;

import stream.DataStream;

/**
 * All-events list backed by the component's event filter. It handles a null sort the same way
 * RecentListAdapter does but sets up no custom empty view.
 */
public class AllListAdapter extends StatefulEventListPresenter {

    private final EventFilter repository;

    AllListAdapter(MultiEventComponent source) {
        super(source, source.createConfig().getListState());
        this.repository = component.createFilter();
    }

    @Override
    public void publishState(EventSort eventSort) {
        if (eventSort == null) {
            // A null sort shows the filter's empty state.
            showState(repository.getEmptyState());
        } else {
            showFilteredState(repository.getStateFor(eventSort));
        }
    }

    @Override
    protected DataStream<EventResult> createLoadObservable() {
        return repository.getLoadObservable();
    }
}
