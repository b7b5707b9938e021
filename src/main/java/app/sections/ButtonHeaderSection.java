/*
 * Section that shows rows related to its model through an adapter chosen by the model's type, and
 * takes its loader from the model itself. createAdapter returns null when no activity is available
 * or when the model is neither an Event nor a Venue.
 */
package app.sections;

import android.database.Cursor;
import androidx.loader.content.Loader;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import adapters.EventCursorAdapter;
import adapters.RowAdapter;
import adapters.VenueListAdapter;

import app.ui.details.ScreenHost;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ModelBase;
import com.selbero.azimov.model.Venue;

public class ButtonHeaderSection extends AdapterSection {

    public ButtonHeaderSection(Cursor context, ScreenHost ref, DataObject source) {
        super(context, ref, source);
    }

    @Override
    protected RowAdapter createAdapter() {
        FragmentActivity activity = getActivityOrNull();
        RowAdapter adapter = null;

        // Without an activity no adapter is built, and callers receive null.
        if (activity != null) {
            if (model instanceof Event) {
                EventCursorAdapter eventAdapter = ProductCore.getInstance().createCursorAdapter(activity, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks open the linked event by the id stored in the row's tag.
                        ModelBase.postEvent(EventCursorAdapter.tagToId(view));
                    }
                });
                adapter = eventAdapter;
                // eventAdapter and adapter are the same object, so condensed time set here still
                // applies to the returned adapter.
                eventAdapter.setCondensedTime(true);
            } else if (model instanceof Venue) {
                adapter = new VenueListAdapter(
                        activity
                );
            }
        }

        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The loader comes from the model for every model type, even one that got no adapter
        // above.
        return model.getRelatedCursor(context);
    }
}
