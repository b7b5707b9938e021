package app.multievent.adapter;

import app.event.EventSort;
import app.event.CalendarProvider;
import app.multievent.MultiEventComponent;
import app.multievent.MultiEventStrings;
import app.clusterapi.EventResult;
import resources.DrawableIds;

import com.pritelor.multievent.view.list.StatefulEventListPresenter;
import com.selbero.azimov.view.emptyview.EmptyView;

import stream.DataStream;

/**
 * Recent-events list whose states and load stream come from the component's calendar feed.
 */
class RecentListAdapter extends StatefulEventListPresenter {

    private final CalendarProvider repository;

    RecentListAdapter(MultiEventComponent source) {
        super(source, source.createConfig().getListState());
        this.repository = component.createCalendarFeed();
    }

    @Override
    public void setupEmptyView(EmptyView emptyView) {

        // Two configurations are registered on one empty view, told apart by code 0 and code 101,
        // each with its own icon and texts.
        final MultiEventStrings strings = component.createStrings();

        // default empty view
        EmptyView.Builder.from(emptyView)
            .setIconRes(DrawableIds.ic_empty_default)
            .setTitle(strings.getNoteLabel())
            .setMessage(strings.getDetailLabel())
            .setCode(0)
            .build();

        // empty view for code 101
        EmptyView.Builder.from(emptyView)
            .setIconRes(DrawableIds.ic_empty_secondary)
            .setTitle(strings.getCategoryLabel())
            .setMessage(strings.getTagLabel())
            .setCode(101)
            .build();
    }

    @Override
    public void publishState(EventSort sort) {
        // A null sort shows the repository's empty state instead of a filtered one.
        if (sort == null) {
            showState(repository.getEmptyState());
        } else {
            showFilteredState(repository.getStateFor(sort));
        }
    }

    @Override
    protected DataStream<EventResult> createLoadObservable() {
        // The load stream comes straight from the calendar feed.
        return repository.getLoadObservable();
    }
}
