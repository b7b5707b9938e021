/*
 * Binds bookmark rows from a cursor on top of the row binding of its base adapter, reading
 * positional columns: 0 the item id, 1 an int passed to Attendee, 2 the bookmark flag, 3 the
 * title, 4 a time label, 5 a moderator flag. Bookmarked rows resolve to the attendee fetched once
 * in the constructor and get their own layout. Moderator rows show the time label through
 * formatTime in the highlight colour, other rows a default status string.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.model.Attendee;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.sync.AttendeeApi;

public class BookmarkCursorAdapter extends TimestampedRowAdapter {

    /**
     * Read once at construction and returned for every bookmarked row instead of building a new
     * Attendee.
     */
    private final Attendee defaultItem;

    public BookmarkCursorAdapter(Fragment fragment) {
        super(fragment, null);
        this.defaultItem = AttendeeApi.getInstance().getAttendee();
    }

    private boolean isBookmarked(Cursor cursor) {
        // Only the value 1 counts as bookmarked; 0 or any other value does not.
        return cursor.getInt(2) == 1; // is bookmark = true
    }

    @Override
    protected Attendee readItem(Cursor cursor) {
        return isBookmarked(cursor) ? this.defaultItem : new Attendee(cursor.getInt(1));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        super.bindView(view, context, cursor);

        final long itemId = cursor.getLong(0);
        final String moderatorLabel = cursor.getString(4);
        final boolean isModerator = cursor.getInt(5) == 1;

        bindTag(view, itemId);
        // The flag is kept on the view under its own tag key, next to the id bound just above.
        view.setTag(ResourceIds.bookmarkedTag, Boolean.valueOf(isBookmarked(cursor)));
        TextView statusLabel = (TextView) view.findViewById(ResourceIds.statusLabel);
        String text = "";
        int color;
        if (isModerator) {
            text = formatTime(moderatorLabel);
            color = context.getColor(ResIdsFirst.highlightColor);
        } else {
            text = context.getString(StringRes.bookmarkStatusDefault);
            color = context.getColor(ResIdsFirst.defaultColor);
        }
        setTextStyle(statusLabel, text, color, null);
    }

    @Override
    protected String readTitle(Cursor cursor) {
        return cursor.getString(3);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        if (this.isBookmarked(this.getCursor())) {
            return LayoutRes.bookmarkedRow;
        } else {
            return LayoutRes.bookmarkRow;
        }
    }

}
