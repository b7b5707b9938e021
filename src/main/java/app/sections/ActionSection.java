/*
 * Builds a list of the child events of an Event model, with rows from an EventCursorAdapter
 * supplied by ProductCore and shown in condensed time. Clicking a row posts the id stored in that
 * row's tag through ModelBase. Cursor handling, visibility and row rendering come from
 * AdapterSection.
 */
package app.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import adapters.EventCursorAdapter;
import adapters.RowAdapter;
import app.ui.details.ScreenHost;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ModelBase;

/**
 * Section for a session screen
 */
public class ActionSection extends AdapterSection {

    /**
     * Constructor
     * @param cr The cursor
     * @param host The host
     * @param data The data
     */
    public ActionSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);
    }

    @Override
    protected RowAdapter createAdapter() {
        EventCursorAdapter adapter = ProductCore.getInstance().createCursorAdapter(getActivityOrNull(), null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Grabs the tagged Id, post and handle it
                        long id = EventCursorAdapter.tagToId(v);
                        ModelBase.postEvent(id);
                    }
                });
        adapter.setCondensedTime(true);

        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only an Event model has child events. For any other model this returns null instead of a
        // loader, so the adapter gets no cursor and the section stays hidden.
        if (model instanceof Event) {
            Event d = (Event) model;
            return d.getChildEventsCursor(getActivityOrNull());
        }
        return null;
    }
}
