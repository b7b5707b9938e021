/*
 * Shows a collapsible list of events read from a cursor, choosing both the adapter and the query
 * from the section type (venue, event or index). createContentView builds a CollapsibleItemsView,
 * creates the adapter and starts the loader. onLoadFinished counts past and upcoming rows, works
 * out how many past rows to hide, swaps the cursor into the adapter and repopulates the view,
 * which pulls each row from the adapter through a ViewProvider. The section registers on the event
 * bus in onCreate, unregisters in onBack, and refreshes its view whenever a SyncConfig event
 * arrives.
 */
package app.sections;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import adapters.EventCursorAdapter;
import adapters.EventImageAdapter;
import adapters.VenueRowAdapter;
import app.bus.EventBus;
import app.config.AppConfig;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;
import app.res2.StringRes;
import snackbar.SnackbarBuilder;
import app.sync.SyncConfig;
import app.types.ItemKind;
import app.ui.details.ContentItem.ItemState;
import app.ui.details.LifecycleHooks;
import app.ui.details.ScreenHost;
import app.ui.details.ViewProvider;
import app.util.AppUtil;
import app.util.DateUtil;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.ModelBase;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.view.CollapsibleItemsView;
import io.Subscribe;

import java.util.Date;

/**
 * Section for a session screen
 */
public class CursorListSection extends DetailsSection implements LifecycleHooks {

    /**
     * The adapter for rendering the form items
     */
    private EventCursorAdapter adapter;

    /**
     * One listener is shared by every adapter variant, so all row clicks go through onItemClick.
     */
    protected View.OnClickListener clickListener = ((view) -> onItemClick(view));

    /**
     * The counts for events
     */
    private int count = 0;
    private int hiddenCount = 0;

    /**
     * Constructor
     *
     * @param cr   The cursor
     * @param host The host
     * @param data The data
     */
    public CursorListSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);
    }

    /**
     * Create the adapter
     */
    private void createAdapter() {
        FragmentActivity ctx = getActivityOrNull();
        if (ctx != null) {
            // Venue sections get an EventImageAdapter. Event, index and any other section type
            // each get a different ProductCore adapter. Without an activity, no adapter is created
            // and the section stays hidden.
            if (isSectionType(ItemKind.VENUE)) {
                adapter = new EventImageAdapter(ctx, clickListener);

            } else if (isSectionType(ItemKind.EVENT)) {
                adapter = ProductCore.getInstance().createListAdapter(ctx, clickListener);
            } else if (isSectionType(ItemKind.INDEX)) {
                adapter = ProductCore.getInstance().createItemAdapter(ctx, model, clickListener);
            } else {
                adapter = ProductCore.getInstance().createAdapter(ctx, clickListener);
            }
        }
    }

    /**
     * Handles the on item click event
     *
     * @param v The view button clicked
     */
    private void onItemClick(View v) {
        if (isSectionType(ItemKind.EVENT) ||
                (isSectionType(ItemKind.INDEX) && AppConfig.isScheduleSectionFallthroughToVenue())) {
            // The tag may be a Long or an Integer. A zero, negative or missing id becomes -1; for
            // example, a tag of 0L gives a Venue(-1).
            long id = -1l;
            Object tag = v.getTag();
            if (tag instanceof Long) {
                id = ((Long) tag).longValue();
                id = (id > 0) ? id : -1l;

            } else if (tag instanceof Integer) {
                id = ((Integer) tag).longValue();
                id = (id > 0) ? id : -1l;
            }

            // A Venue is built from the tag id. If it has no serial, a snackbar reports the venue
            // as unavailable instead of refreshing the model.
            DataObject venue = new Venue(id);

            if (!venue.hasSerial()) {
                SnackbarBuilder.make(v).message(StringRes.venueUnavailable).show();

            } else {
                ReplaceInfoUtil.refreshModel(venue);
            }

        } else {
            // Post
            long id = EventCursorAdapter.tagToId(v);
            // Event and index rows fall through to the venue lookup above; every other section
            // type posts the row's id through ModelBase.
            ModelBase.postEvent(id);
        }
    }

    private void registerBus() {
        EventBus.register(this);
    }

    /**
     * Updates the counts
     *
     * @param data The data cursor
     */
    private void updateCounts(Cursor data) {
        // The total row count is stored before the cursor is walked. The walk leaves the cursor
        // after its last row.
        count = data.getCount();
        boolean showInfo = false;
        long prevId = 0;

        int pastCount = 0;
        int upcomingCount = 0;
        while (data.moveToNext()) {
            // An event counts as past when its stop time, or its start time if there is no stop
            // time, is before now.
            String time = data.getString(Event.getEventColumns().indexOfName("event.time_stop"));
            if (TextUtils.isEmpty(time)) {
                time = data.getString(Event.getEventColumns().indexOfName("event.time_start"));
            }
            Date date = DateUtil.DateValue.parseUtc(time).getDate();

            // A time that does not parse to a date counts as upcoming.
            if (date != null && date.before(DateUtil.now())) {
                pastCount++;

            } else {
                upcomingCount++;
            }

            // Check the venues
            if (data.getCount() == 1) {
                // A single row always shows venue info.
                showInfo = true;

            } else if (!showInfo) {
                // With several rows, venue info is shown once two rows carry different venue
                // serials. For example, serials 7, 7, 9 switch it on at the third row, while 7, 7
                // leave it off. A serial of 0 is treated as no earlier venue yet.
                long vId = data.getLong(Event.getEventColumns().indexOfName("venue.serial"));
                if (prevId == 0) {
                    prevId = vId;

                } else if (prevId == vId) {

                } else {
                    showInfo = true;
                }
            }
        }

        // Only a VenueRowAdapter can show venue info, so the flag is dropped for other adapters.
        if (adapter instanceof VenueRowAdapter) {
            ((VenueRowAdapter) adapter).setShowVenueInfo(showInfo);
        }

        // Work out how many past items to hide
        this.hiddenCount = 0;
        // If at least threshold upcoming rows exist, every past row is hidden. Otherwise enough
        // past rows stay visible to reach the threshold. For example, with 5 past rows, 1 upcoming
        // row and a threshold of 3, max(0, 5 - 3 + 1) = 3 rows are hidden, leaving 3 visible. With
        // 2 past, 0 upcoming and a threshold of 3, none are hidden.
        if (pastCount > 0) {
            int throh = ((CollapsibleItemsView) view).getThreshold();
            // Check if there are upcoming enough
            if (upcomingCount >= throh) {
                this.hiddenCount = pastCount;

            } else {
                // Push some of the hiding out
                this.hiddenCount = Math.max(0, (pastCount - throh) + upcomingCount);
            }
        }
    }

    /**
     * Populates the container
     */
    private void populateContainer(CollapsibleItemsView fview) {
        if (adapter == null) {
            return;
        }
        // Old rows are cleared so that populate does not append to the previous list.
        if (fview.getChildCount() > 0) {
            fview.removeAllViews();
        }
        // Notify the view to populate with the hidden and total counts
        fview.populate(hiddenCount, count);
    }

    /**
     * Refresh the section
     */
    private void refreshView() {
        if (view != null) {
            // Configure visibility
            if (getStatus() != ItemState.VISIBLE) {
                // A section with no rows is collapsed to GONE, so it takes no space on the screen.
                view.setVisibility(View.GONE);

            } else {
                view.setVisibility(View.VISIBLE);
            }
            // Update the view
            populateContainer((CollapsibleItemsView) view);

            // Listeners are told after the view is repopulated, so they see the new status.
            notifyStatusListener();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An empty loader is the default, so the default case and unknown section types still
        // return a loader. Each case assumes that the model matches the section type.
        SqlCursorLoader loader = SqlCursorLoader.createEmpty(getContext());

        switch (sectionType) {
            case EVENT:
                Event event = (Event) model;
                loader = event.getSingleEventCursor(getContext());
                break;

            case INDEX: {
                EventType type = (EventType) model;
                loader = type.queryEvents(getContext());
                break;
            }

            case VENUE: {
                // Filter by the venue
                Venue r = (Venue) model;
                loader = r.createEventsLoader(getContext());
                break;
            }
            default:
                break;
        }

        return loader;
    }

    @Override
    public View createContentView(ViewGroup group) {
        // Containers
        CollapsibleItemsView llContentContainer = new CollapsibleItemsView(group.getContext());

        // The CollapsibleItemsView asks this provider for each row view by position and for the
        // divider between rows.
        llContentContainer.setViewCreator(new ViewProvider() {

            @Override
            public View createView(int position, ViewGroup parent) {
                return (adapter.getView(position, null, parent));
            }

            @Override
            public View getView() {
                Context ctx = Controller.getAppContext();
                View view = new View(ctx);
                // The divider is 1 pixel tall. It gets a 10dp bottom margin when venue info is
                // shown on the rows.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);

                if ((adapter instanceof VenueRowAdapter) &&
                        ((VenueRowAdapter) adapter).getShowVenueInfo()) {
                    // Add padding
                    params.bottomMargin = AppUtil.dpToPx(10);
                }
                view.setLayoutParams(params);
                view.setBackgroundColor(ContextCompat.getColor(ctx, ResIdsFirst.dividerColor));
                return view;
            }
        });
        // Configure containers
        llContentContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        llContentContainer.setId(ResourceIds.collapsibleContainer);

        llContentContainer.setOrientation(LinearLayout.VERTICAL);

        // Create the adapter once
        createAdapter();
        // The loader starts only when an adapter was created, so onLoadFinished can rely on having
        // one.
        if (adapter != null) {
            startLoader();
        }

        return llContentContainer;
    }

    @Override
    public ItemState getStatus() {
        // Visible only when there is an adapter and its cursor has at least one row.
        if (adapter == null) {
            return ItemState.HIDDEN;
        }
        if (adapter != null) {
            if (adapter.getCount() > 0) {
                return ItemState.VISIBLE;
            }
        }
        return ItemState.HIDDEN;
    }

    @Override
    public void onBack() {
        EventBus.unregister(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        if (data != null) {
            // Already consumed
            if (data.isClosed() || !data.isBeforeFirst()) {
                // A cursor that is closed, or no longer before its first row, has already been
                // read. It is skipped without a swap, so the counts are never computed twice on
                // the same cursor.
                return;
            }

            updateCounts(data);
        }

        // The cursor is swapped in after updateCounts, so the hidden and total counts match the
        // adapter when the view is populated.
        adapter.swapCursor(data);
        // Update the section
        refreshView();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // Registration runs on the UI thread.
        AppUtil.runOnUiThread(() -> registerBus());
    }

    @Subscribe
    public void onRegistrationStateChanged(SyncConfig state) {
        // A SyncConfig change re-evaluates visibility and rebuilds the rows from the current
        // cursor.
        refreshView();
    }
}
