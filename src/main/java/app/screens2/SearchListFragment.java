/*
 * Runs a search across several result sections, each backed by its own cursor loader and adapter.
 * setupAdapter builds the enabled sections in display order, then startLoader starts one loader
 * per section using id ranges that map back to adapter indexes. createLoader builds each section's
 * query, and onLoadFinished puts the cursor into the matching adapter with a count header and
 * records an analytics event. The bus connection between onStart and onStop brings in query text
 * and registration changes.
 */
package app.screens2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import adapters.AttendeeCursorAdapter;
import adapters.EventCursorAdapter;
import adapters.IndexWithSubtitlesAdapter;
import adapters.RowAdapter;
import adapters.VenueListAdapter;
import concat.ConcatAdapter;

import app.analytics.AnalyticsComponent;
import tracking.SearchEvent;
import app.bus.EventBus;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.sync.AttendeeApi;
import app.sync.SyncConfig;
import app.util.SqlCursorLoader;
import app.voting.VotingConfig;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.SearchQueryFactory;

import io.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchListFragment extends SearchableListFragment {
    protected VenueListAdapter venueAdapter = null;
    /**
     * Indexed by entity loader id minus 300, in the same order as entityTypes.
     */
    protected List<IndexWithSubtitlesAdapter> entityAdapters;
    private AttendeeCursorAdapter attendeeAdapter;
    private List<EventCursorAdapter> sessionAdapters = null;
    protected String[] entityTypes;
    /**
     * Category names, or a single header entry, indexed by session loader id minus 100.
     */
    private String[] sessionIds;
    private boolean sessionCategoriesShown;
    /**
     * Stays -1 unless newInstance sets a real event id; it is passed into the session and entity
     * queries.
     */
    private Long eventId = -1L;

    public static SearchListFragment newInstance(long eventId) {
        SearchListFragment fragment = new SearchListFragment();
        fragment.eventId = eventId;
        return fragment;
    }

    protected void addVenueAdapter(ConcatAdapter builder) {
        venueAdapter = new VenueListAdapter(this);
        venueAdapter.setSectionsEnabled(false);
        builder.addAdapter(venueAdapter);
    }

    /**
     * Reads the event id stored in the clicked row's tag and starts loading that event.
     */
    private static void onSessionClick(View view) {
        long eventId = EventCursorAdapter.tagToId(view);
        Event event = new Event(eventId);
        event.submitLoad();
    }

    /**
     * Identity function handed to trackEvent, so the SearchEvent is tracked unchanged.
     */
    private static SearchEvent passThrough(SearchEvent s) {
        return s;
    }

    // Loader ids: 100-199 sessions, 200 venues, 400 attendees, other ids from 300 up entity types
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {

        // Id 400 is tested before the open-ended 300 range, so the attendee loader is never
        // treated as entity index 100.
        int loadId = loader.getId();
        if (loadId >= 100 && loadId < 200) {
            final RowAdapter adapter = sessionAdapters.get(loadId - 100);
            if (adapter != null) adapter.swapCursor(null);
        } else if (loadId == 200 && venueAdapter != null) {
            venueAdapter.swapCursor(null);
        } else if (loadId == 400 && attendeeAdapter != null) {
            attendeeAdapter.swapCursor(null);
        } else if (loadId >= 300) {
            final RowAdapter adapter = entityAdapters.get(loadId - 300);
            if (adapter != null) adapter.swapCursor(null);
        }
    }

    /**
     * Create loader
     *
     * @param id    The loader type
     * @param query The search string
     * @return The loader
     */
    @Override
    protected SqlCursorLoader createLoader(int id, String query) {

        // An empty query gives an empty loader for every section, which clears all results.
        if (TextUtils.isEmpty(query)) {
            return SqlCursorLoader.createEmpty(getAppContext());
        } else if (id >= 100 && id < 200) {

            // Only in that case does id - 100 index a real category list.
            if (sessionCategoriesShown) {
                // sessionCategoriesShown is set in addSessionAdapters when real categories were
                // loaded, so id - 100 indexes the category list. Otherwise the single header entry
                // exists and category filtering is skipped.
                final String categorySerial = sessionIds[id - 100];
                return SearchQueryFactory.buildEventCursor(getActivity(),
                    query, eventId, categorySerial, null);
            } else {
                return SearchQueryFactory.buildEventCursor(getActivity(),
                    query, eventId, null, null);
            }
        } else if (id == 200) {
            return SearchQueryFactory.buildVenueCursor(getActivity(), "", "", query);
        } else if (id == 400) {
            return Attendee.searchAttendees(getAppContext(), query, null);
        } else if (id >= 300) {
            final String entityType;
            // With categories hidden, the single section passes a null type and so covers all
            // types.
            if (AppConfig.isSearchEventTypeCategoryShown()) {
                entityType = entityTypes[id - 300];
            } else {
                entityType = null;
            }

            final String[] types;
            // Logged-out users get the configured exclusion list, and logged-in users get none.
            if (!AttendeeApi.getInstance().hasSyncToken()) {
                types = AppConfig.getExcludedIndexDisplayTypesNonLoggedIn();
            } else {
                types = null;
            }

            final VotingConfig votingConfig = new VotingConfig();
            final String[] votingTypes;
            // An enabled voting category is added to any logged-out exclusions.
            if (votingConfig.isCategoryEnabled()) {
                if (types == null) {
                    votingTypes = new String[]{votingConfig.getCategoryId()};
                } else {
                    votingTypes = Arrays.copyOf(types, types.length + 1);
                    votingTypes[types.length] = votingConfig.getCategoryId();
                }
            } else {
                votingTypes = types;
            }

            return SearchQueryFactory.buildEventTypeCursor(getActivity(), query,
                eventId, entityType, votingTypes, null);
        }

        // Ids outside every range get no loader.
        return null;
    }

    @Override
    protected int minQueryLength() {

        return AppConfig.getSearchMinChar();
    }

    @Override
    protected void setupAdapter(ConcatAdapter builder) {

        // The order of these calls sets the display order: sessions, entities, venues, attendees.
        // The index arrays that startLoader and createLoader use are built here, so this must run
        // first.
        if (AppConfig.isEventSearchEnabled()) {
            addSessionAdapters(builder);
        }

        if (AppConfig.isSearchTopFiltersEnabled()) {
            addEntityAdapters(builder);
        }

        if (AppConfig.isVenueSearchEnabled()) {
            addVenueAdapter(builder);
        }

        if (isAttendeeStreamEnabled()) {
            addAttendeeAdapter(builder);
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {

        // Results are ignored once the fragment is detached or when the cursor is null.
        if (isAdded() && data != null) {
            int loadId = loader.getId();
            if (loadId >= 100 && loadId < 200) {
                final int sessionId = loadId - 100;
                sessionAdapters.get(sessionId)
                    .setDetailsTitle(buildCountTitle(data.getCount(), sessionIds[sessionId]));
                sessionAdapters.get(sessionId).setLimited(false);
                sessionAdapters.get(sessionId).swapCursor(data);
                postSearchEvent("session", data.getCount());
            } else if (loadId == 200) {
                venueAdapter.setSearchQuery(buildCountTitle(data.getCount(), SemanticStrings.getSearchVenueHeaderM()));
                venueAdapter.setLimited(false);
                venueAdapter.swapCursor(data);
                postSearchEvent("venue", data.getCount());
            } else if (loadId == 400) {
                attendeeAdapter.setFilter(buildCountTitle(data.getCount(), SemanticStrings.getAttendeeSearchHeader()));
                attendeeAdapter.swapCursor(data);
                postSearchEvent("attendee", data.getCount());
            } else if (loadId >= 300) {
                final int categoryId = loadId - 300;
                // Leaving header mode and lifting the limit lets the entity section show its full
                // result rows.
                entityAdapters.get(categoryId).setHeaderMode(false);
                entityAdapters.get(categoryId).setSubtitle(buildCountTitle(data.getCount(), entityTypes[categoryId]));
                entityAdapters.get(categoryId).setLimited(false);
                entityAdapters.get(categoryId).swapCursor(data);
                postSearchEvent("entity", data.getCount());
            }
        }
    }

    /**
     * Start the loaders for every enabled search section
     *
     * @param args Arguments passed to each loader
     */
    @Override
    protected void startLoader(final Bundle args) {

        // Loader i matches adapter i in each range; initLoader reuses a loader that already exists
        // with the same id.
        if (AppConfig.isEventSearchEnabled()) {
            for (int i = 0; i < sessionIds.length; i++) {
                LoaderManager.getInstance(this).initLoader(100 + i, args, this);
            }
        }

        if (AppConfig.isVenueSearchEnabled()) {
            LoaderManager.getInstance(this).initLoader(200, args, this);
        }

        if (AppConfig.isSearchTopFiltersEnabled()) {
            for (int i = 0; i < entityTypes.length; i++) {
                LoaderManager.getInstance(this).initLoader(300 + i, args, this);
            }
        }

        // The adapter null check covers an account that appears after setupAdapter ran without an
        // attendee section.
        if (isAttendeeStreamEnabled() && attendeeAdapter != null) {
            LoaderManager.getInstance(this).initLoader(400, args, this);
        }
    }

    /**
     * Add an adapter for each entity type group
     *
     * @param builder The builder to add to
     */
    protected void addEntityAdapters(final ConcatAdapter builder) {
        if (AppConfig.isSearchEventTypeCategoryShown()) {
            entityTypes = com.selbero.azimov.model.EventType.groupNames();
        } else {
            entityTypes = null;
        }

        // When categories are hidden or none exist, a single section titled with the index header
        // is used.
        if (entityTypes == null || entityTypes.length == 0) {
            entityTypes = new String[]{SemanticStrings.getSearchIndexHeaderM()};
        }

        entityAdapters = new ArrayList<>(entityTypes.length);
        for (int i = 0; i < entityTypes.length; i++) {
            final IndexWithSubtitlesAdapter entityAdapter = new IndexWithSubtitlesAdapter(getActivity(), true);
            entityAdapter.setSectionsEnabled(false);
            entityAdapters.add(entityAdapter);
            builder.addAdapter(entityAdapter);
        }
    }

    /**
     * Add an adapter for each session category
     *
     * @param builder The builder to add to
     */
    private void addSessionAdapters(final ConcatAdapter builder) {
        if (AppConfig.isSearchEventCategoryShown()) {
            sessionIds = Event.groupNames2(getActivity());
        } else {
            sessionIds = null;
        }

        // Computed before the placeholder header is substituted, so it tells real categories apart
        // from the single fallback entry.
        sessionCategoriesShown = sessionIds != null && sessionIds.length > 0;

        if (sessionIds == null || sessionIds.length == 0) {
            sessionIds = new String[]{SemanticStrings.getSearchEventHeaderM()};
        }

        sessionAdapters = new ArrayList<>(sessionIds.length);
        for (int i = 0; i < sessionIds.length; i++) {
            // Each category gets its own adapter, built through ProductCore with onSessionClick as
            // its row handler.
            final EventCursorAdapter sessionAdapter = ProductCore.getInstance().createCursorAdapter(getActivity(), null, SearchListFragment::onSessionClick);
            sessionAdapter.setCondensedTime(true);
            sessionAdapter.setShowDetailsHeader(true);
            sessionAdapter.setSectionsEnabled(false);
            sessionAdapters.add(sessionAdapter);
            builder.addAdapter(sessionAdapter);
        }
    }

    private void addAttendeeAdapter(ConcatAdapter builder) {
        attendeeAdapter = new AttendeeCursorAdapter(getActivity());
        builder.addAdapter(attendeeAdapter);
    }

    private boolean isAttendeeStreamEnabled() {
        // Attendee search needs both the config switch and an attendee account.
        return AppConfig.isAttendeeSearchEnabled() && AttendeeApi.getInstance().hasAccount();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus is registered only between onStart and onStop, so query and registration events
        // arrive only while started.
        EventBus.register(this);
    }

    @Override
    public void onStop() {
        EventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void postSearchEvent(final String type, final int count) {

        // Only queries longer than the minimum are tracked; with a minimum of 3, "abc" is skipped
        // and "abcd" is tracked.
        if (lastQuery.length() > minQueryLength()) {
            ProductCore.getInstance().getComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase()
                .trackEvent(new SearchEvent(lastQuery, type, count),
                    SearchListFragment::passThrough);
        }
    }

    @Subscribe
    public void onRegistrationStateChanged(SyncConfig event) {

        // A registration change redraws the session rows without requerying them.
        if (sessionAdapters != null && !sessionAdapters.isEmpty()) {
            for (BaseAdapter adapter : sessionAdapters) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onSearchTextAvailable(SearchQuery event) {
        // Query text from the bus takes the same path as typed input.
        onQueryChanged(event);
    }

}
