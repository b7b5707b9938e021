/*
 * Event list presenter over recent events from the component's calendar feed. It configures the
 * same EmptyView twice, for states 0 and 101, each time with its own icon, title and message.
 * publishState loads the recent events either as one stream or grouped by the sort, and refreshes
 * go through the same feed.
 */
package app.multievent.adapter;

import app.event.EventSort;
import app.event.CalendarProvider;
import app.multievent.MultiEventComponent;
import app.multievent.MultiEventStrings;
import app.clusterapi.EventResult;
import res.DrawableIds;

import com.pritelor.multievent.view.list.StatefulEventListPresenter;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Single;

class RecentListAdapter extends StatefulEventListPresenter {

    private final CalendarProvider repository;

    RecentListAdapter(MultiEventComponent source) {
        super(source, source.createConfig().getDefaultViewMode());
        this.repository = component.createCalendarFeed();
    }

    @Override
    public void setupEmptyView(EmptyView emptyView) {

        // Strings are created from the component on each call.
        final MultiEventStrings strings = component.createStrings();

        // default empty view
        EmptyView.Builder.of(emptyView)
            .icon(DrawableIds.ic_empty_default)
            .title(strings.getNoteLabel())
            .message(strings.getDetailLabel())
            .state(0)
            .build();

        // empty view for code 101
        EmptyView.Builder.of(emptyView)
            .icon(DrawableIds.ic_empty_secondary)
            .title(strings.getCategoryLabel())
            .message(strings.getTagLabel())
            .state(101)
            .build();
    }

    @Override
    public void publishState(EventSort sort) {
        // A null sort loads the recent events ungrouped instead of grouped by the sort.
        if (sort == null) {
            loadFromStream(repository.getRecentEvents());
        } else {
            // A non-null sort loads the feed's events as groups keyed by that sort.
            loadFromPairs(repository.getGroupedEvents(sort));
        }
    }

    @Override
    protected Single<EventResult> createLoadObservable() {
        // The refresh call comes from the same calendar feed that supplies the lists.
        return repository.refreshEventsWithEventRepositoryResult();
    }
}
