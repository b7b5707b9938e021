/*
 * Shows a list of plain name labels from a cursor. Column 0 of each row becomes an EventTag, which
 * both bindView and getItem use, so callers of getItem receive a NamedItem rather than the cursor.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.ui.details.NamedItem;
import app.events.EventTag;
import app.res2.LayoutRes;
import app.res2.ResourceIds;

public class NameCursorAdapter extends CursorAdapter {

    public NameCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, true);
    }

    /**
     * Reads only column 0; other columns are ignored.
     */
    protected NamedItem toContact(Cursor cursor) {
        String label = cursor.getString(0);
        return new EventTag(label);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        NamedItem item = toContact(cursor);
        TextView textView = (TextView) view.findViewById(ResourceIds.name_label);
        textView.setText(item.getName());
    }

    @Override
    public Object getItem(int position) {
        Cursor cursor = getCursor();
        // This moves the adapter's shared cursor, so a caller that is iterating it will see its
        // position change.
        cursor.moveToPosition(position);
        return toContact(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(LayoutRes.row_name, parent, false);
    }
}
