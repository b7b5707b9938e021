package app.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import adapters.CategoryCursorAdapter;
import adapters.RowAdapter;
import app.ui.details.ScreenHost;
import com.selbero.azimov.model.DataObject;

/**
 * Section listing the categories of the item.
 */
public class CategoriesSection extends AdapterSection {

    public CategoriesSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);
    }

    @Override
    protected RowAdapter createAdapter() {
        // The category table is named after the item type, e.g. event_category.
        return new CategoryCursorAdapter(getActivityOrNull(), null, model.getTypeName() + "_category");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return model.getCategoryCursor(getActivityOrNull());
    }
}
