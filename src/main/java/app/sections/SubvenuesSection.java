/*
 * Lists the venues inside a venue in a VenueListAdapter. A model that is not a Venue gets an empty
 * loader, so the section has no rows.
 */
package app.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import adapters.RowAdapter;
import adapters.VenueListAdapter;
import app.ui.details.ScreenHost;
import app.util.SqlCursorLoader;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Venue;

/**
 * Section listing the venues inside a venue.
 */
public class SubvenuesSection extends AdapterSection {

    public SubvenuesSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);
    }

    @Override
    protected RowAdapter createAdapter() {
        return new VenueListAdapter(getActivityOrNull());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only a Venue model can supply subvenues; any other type falls through to the empty
        // loader.
        if (model instanceof Venue) {
            return ((Venue) model).getSubvenuesCursorLoader(getActivityOrNull());
        }
        return SqlCursorLoader.createEmpty(getContext());
    }
}
