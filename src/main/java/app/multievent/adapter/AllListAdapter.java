/*
 * Event list presenter over all events, fed by a filter that the component creates. publishState
 * chooses between an ungrouped stream and pairs grouped by the given sort. Refreshes come from the
 * same filter.
 */
package app.multievent.adapter;

import app.event.EventFilter;
import app.event.EventSort;
import app.multievent.MultiEventComponent;
import app.clusterapi.EventResult;

import com.pritelor.multievent.view.list.StatefulEventListPresenter;

import io.reactivex.Single;

public class AllListAdapter extends StatefulEventListPresenter {

    private final EventFilter repository;

    AllListAdapter(MultiEventComponent source) {
        super(source, source.createConfig().getDefaultViewMode());
        this.repository = component.createFilter();
    }

    @Override
    public void publishState(EventSort eventSort) {
        if (eventSort == null) {
            // A null sort loads all events ungrouped.
            loadFromStream(repository.getEvents());
        } else {
            // A non-null sort loads events as groups keyed by that sort.
            loadFromPairs(repository.getGroupedEvents(eventSort));
        }
    }

    @Override
    protected Single<EventResult> createLoadObservable() {
        // The refresh call comes from the same filter that supplies the lists.
        return repository.refreshEventsWithEventRepositoryResult();
    }
}
