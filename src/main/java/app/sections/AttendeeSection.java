package app.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import adapters.IndexWithSubtitlesAdapter;
import adapters.RowAdapter;
import app.ui.details.ScreenHost;
import app.util.SqlCursorLoader;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.EventType;

/**
 * Section for a session screen
 */
public class AttendeeSection extends AdapterSection {

    /**
     * Constructor
     * @param cr The cursor
     * @param host The host
     * @param data The data
     */
    public AttendeeSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);
    }

    @Override
    protected RowAdapter createAdapter() {
        IndexWithSubtitlesAdapter adp = new IndexWithSubtitlesAdapter(getActivityOrNull(), true);
        adp.enableDetailsStyle();
        return adp;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (model instanceof EventType) {
            EventType d = (EventType) model;
            // Loads the event type's children grouped together, shown as rows with subtitles.
            return d.queryGroupedChildren(getActivityOrNull());
        }

        // An empty loader keeps the section hidden for data that is not an event type.
        return SqlCursorLoader.createEmpty(getContext());
    }
}
