/*
 * Binds attendee rows from a cursor into grid cells that show a photo and the full name, and
 * refreshes the attendee model when a cell is clicked. The cursor arrives later through
 * swapCursor. Its last row is treated as a filler and drawn invisible and unclickable.
 */
package app.game;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.util.ImageLoader;
import app.util.ReplaceInfoUtil;
import app.util.ViewUtil;

import com.selbero.azimov.model.Attendee;

public class AttendeeCursorAdapter extends CursorAdapter {

    public AttendeeCursorAdapter(Fragment parent) {
        super(parent.getActivity(), null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(LayoutRes.attendeeItem, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // the last row is a placeholder and stays hidden
        if (cursor.getPosition() == getCount() - 1) {
            view.setVisibility(View.INVISIBLE);
            view.setOnClickListener(null);
            view.setClickable(false);
            return;
        }
        // Views are recycled, so a view that last showed the hidden filler row must be made
        // visible again. Setting the click listener below also makes it clickable again.
        view.setVisibility(View.VISIBLE);
        // Columns are read by position: id, first name, last name, picture URL, then a fifth
        // column.
        final long attendeeId = cursor.getLong(0);
        String firstName = cursor.getString(1);
        String lastName = cursor.getString(2);
        String imageUrl = cursor.getString(3);
        cursor.getString(4);

        ImageView imageView = view.findViewById(ResourceIds.attendeeImage);
        ImageLoader.ImageRequest.load(imageView, imageUrl)
                .placeholder(ViewUtil.PlaceholderType.ATTENDEE)
                .start();
        TextView nameView = view.findViewById(ResourceIds.attendeeName);
        // A null name part is shown as empty text.
        nameView.setText((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName));
        // The listener captures this row's id, so a click refers to the attendee shown in this
        // cell, not to wherever the cursor points later.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplaceInfoUtil.refreshModel(new Attendee(attendeeId));
            }
        });
    }
}
