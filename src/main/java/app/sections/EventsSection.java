package app.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import adapters.RowAdapter;
import adapters.UrlCursorAdapter;
import app.types.ItemKind;
import app.ui.details.ScreenHost;
import app.util.SqlCursorLoader;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;

/**
 * Section for a session screen
 */
public class EventsSection extends AdapterSection {

    /**
     * Constructor
     *
     * @param cr   The cursor
     * @param host The host
     * @param data The data
     */
    public EventsSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);
    }

    @Override
    protected RowAdapter createAdapter() {
        RowAdapter result;
        // Without an activity the adapter is null, and the base class then ignores any loaded
        // cursor.
        if (getActivityOrNull() == null) {
            result = null;
        } else {
            result = new UrlCursorAdapter(getActivityOrNull());
            // Gives the rows the details-screen look.
            result.enableDetailsStyle();
        }
        return result;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Types other than event and index, or no activity, get an empty loader so the section
        // stays hidden.
        SqlCursorLoader loader = SqlCursorLoader.createEmpty(getContext());

        FragmentActivity activity = getActivityOrNull();
        if (activity != null) {
            if (isSectionType(ItemKind.EVENT)) {
                loader = ((Event) model).getSponsorCursor(activity);
            } else if (isSectionType(ItemKind.INDEX)) {
                loader = ((EventType) model).querySponsors(activity);
            }
        }

        return loader;
    }
}
