package app.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import adapters.DetailCursorAdapter;
import adapters.RowAdapter;
import app.ui.details.ScreenHost;
import com.selbero.azimov.model.DataObject;

/**
 * A section showing the rows of one data extension of the entity, the key named by the details
 * display row.
 */
public class DetailsSearchItem extends AdapterSection {
    /**
     * The data extension key (details_display.data_extension_key).
     */
    protected final String answerKey;

    public DetailsSearchItem(final Cursor cursor, final ScreenHost host, final DataObject dataEntity) {
        super(cursor, host, dataEntity);
        answerKey = cursor.getString(3);
    }

    public String getFieldName() {
        return answerKey;
    }

    public DataObject getRecord() {
        return model;
    }

    @Override
    protected RowAdapter createAdapter() {
        final FragmentActivity activity = getActivityOrNull();
        return activity == null ? null
                : new DetailCursorAdapter(activity, null, sectionKey, dataType, false, answerKey, styleOptions, model);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        return model.getDataExtensionCursor(answerKey);
    }

    /**
     * Update the section after its adapter got a new cursor.
     */
    protected void onCursorSwapped() {
        updateVisibility();
        refresh();
    }
}
