/*
 * Lists the children of an event type in one list, with the index adapter switched to its details
 * style. A model that is not an EventType gets an empty loader, so the section has no rows.
 */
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
 * Section listing the children of an index in one list.
 */
public class SubindexCombinedSection extends AdapterSection {

    public SubindexCombinedSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);
    }

    @Override
    protected RowAdapter createAdapter() {
        IndexWithSubtitlesAdapter adp = new IndexWithSubtitlesAdapter(getActivityOrNull());
        // Switches on the details style before the adapter is returned and used.
        adp.enableDetailsStyle();
        return adp;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (model instanceof EventType) {
            return ((EventType) model).queryChildren(getActivityOrNull());
        }
        // An empty loader instead of null keeps the loader callbacks working for models that are
        // not event types.
        return SqlCursorLoader.createEmpty(getContext());
    }
}
