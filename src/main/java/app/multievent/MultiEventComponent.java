/*
 * Declares the factory contract of the multi-event feature: one create method per collaborator,
 * extending BaseComponent. Callers obtain repositories, use cases, config, strings, styles and the
 * list fragment through it, so an implementation decides which objects are new per call and which
 * are shared.
 */
package app.multievent;

import androidx.fragment.app.Fragment;

import app.clusterapi.EventRepository;
import app.event.AppUpgradeUseCase;
import app.event.CalendarProvider;
import app.event.DetailProvider;
import app.event.EventAccessor;
import app.event.EventFilter;
import app.event.EventGroupFactory;
import app.event.EventSortFactory;

import app.event2.ItemStore;
import app.event2.MapHelper;
import app.event2.SearchHandler;

import app.modules.BaseComponent;

public interface MultiEventComponent extends BaseComponent {

    EventGroupFactory createTimeSource();

    ItemStore createBookmarkStore();

    /**
     * The default implementation returns the same repository on every call instead of building a
     * new one.
     */
    EventRepository createCatalog();

    EventFilter createFilter();

    EventAccessor createProgramSource();

    /**
     * The default implementation returns a new config wrapping the context on each call.
     */
    MultiEventConfig createConfig();

    MultiEventStrings createStrings();

    SearchHandler createSearchHandler();

    Fragment createListFragment();

    MultiEventStyles createStyles();

    EventSortFactory createListAdapter();

    AppUpgradeUseCase createItemCache();

    CalendarProvider createCalendarFeed();

    MapHelper createMapHelper();

    DetailProvider createDetailPresenter();
}
