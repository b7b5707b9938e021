/*
 * Details section that picks a row adapter by the model's type and loads the model's categories
 * into it. EventType models get an index adapter with subtitles, Venue models a venue list
 * adapter, and any other model an event cursor adapter whose row clicks load the tapped event.
 * onCreateLoader gives category loaders only to event types, events and venues, and an empty SQL
 * loader to the rest.
 */
package app.sections;

import android.database.Cursor;
import androidx.loader.content.Loader;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import adapters.EventCursorAdapter;
import adapters.IndexWithSubtitlesAdapter;
import adapters.RowAdapter;
import adapters.VenueListAdapter;

import app.ui.details.ScreenHost;
import app.util.SqlCursorLoader;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Venue;

/**
 * Details section that lists the rows related to the model in an adapter.
 */
public class EntityHeaderSection extends AdapterSection {

    public EntityHeaderSection(
            Cursor cursor,
            ScreenHost activityRef,
            DataObject model
    ) {
        super(cursor, activityRef, model);
    }

    @Override
    protected RowAdapter createAdapter() {
        // use the correct adapter based on the model type
        RowAdapter adapter = null;

        // get the activity
        FragmentActivity activity = this.getActivityOrNull();
        // With no activity the method returns null and no details style is applied.
        if (activity != null) {

            // check the type
            if (this.model instanceof EventType) {
                // event type
                adapter = new IndexWithSubtitlesAdapter(activity);
            } else if (this.model instanceof Venue) {
                // venue
                adapter = new VenueListAdapter(activity);
            } else {
                // default to event
                adapter = ProductCore.getInstance().createCursorAdapter(activity, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The clicked row's tag holds the event id; a new Event built from that id
                        // then starts its own load.
                        long eventId = EventCursorAdapter.tagToId(view);
                        new Event(
                                eventId
                        ).submitLoad();
                    }
                });
            }
            // Runs after whichever branch built the adapter, so all three adapter kinds get the
            // details style.
            adapter.enableDetailsStyle();
        }

        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // only event types, events and venues have categories to load
        if (this.model instanceof EventType ||
                this.model instanceof Event ||
                this.model instanceof Venue) {
            return this.model.getCategoryLoader(context);
        } else {
            // Models of any other type still receive a loader rather than null. For example, a
            // model that is none of the three gets the event adapter from createAdapter but an
            // empty loader here.
            return SqlCursorLoader.createEmpty(getContext());
        }
    }
}
