/*
 * Binds direct-message inbox threads, one row for each conversation. The shared base class binds
 * the sender image, the sender name and the preview text through readItem and readTitle. This
 * class adds a relative timestamp and an unread badge. Column 1 holds the other participant's id:
 * it builds the Attendee, is stored as the row tag and is read back on click to open that thread.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ThemeResources;

import java.util.Date;

import res.ColorRes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.screens2.DirectMessagesFragment;
import app.util.AppLog;
import app.util.DateUtil;
import app.util.RelativeDateFormatter;

/**
 * Renders Direct Message inbox threads.
 */
public class DirectMessageInboxAdapter extends TimestampedRowAdapter {

    public DirectMessageInboxAdapter(Fragment context) {
        super(context, DirectMessageInboxAdapter::openThread);
    }

    private static void openThread(View view) {
        // The tag is the int from column 1 that bindView stored.
        DirectMessagesFragment.openMessages((int) view.getTag());
    }

    @Override
    protected Attendee readItem(Cursor cursor) {
        return new Attendee(cursor.getInt(1));
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor)
    {
        super.bindView(view, context, cursor);

        // Unread is column 3 minus column 4; for example 10 and 7 give 3, and the badge shows "3".
        int unreadCount = cursor.getInt(3) - cursor.getInt(4);
        bindTag(view, cursor.getInt(1));
        
        String timestamp = "";
        // If the "timestamp" column is missing, the lookup throws and the empty string is kept, so
        // binding goes on.
        try{
            timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
        }
        catch (Exception e){
            AppLog.verbose("DirectMessageInboxAdapter", "Error in bindView");
        }
        Date dt = DateUtil.parseUtcDateTime(timestamp);
        RelativeDateFormatter formatter = new RelativeDateFormatter();

        // The adapter's own context is used here rather than the context passed into bindView.
        String datetext = formatter.format(dt, this.context);
        ((TextView)view.findViewById(ResourceIds.inbox_timestamp)).setText(datetext);
        TextView unreadView = view.findViewById(ResourceIds.unread_count);
        
        unreadView.setBackgroundColor(ThemeResources.getColorRes(Controller.getAppContext(), ColorRes.unread_badge));
        // Zero or a negative difference hides the badge.
        if (unreadCount > 0) {
            setVisible(unreadView, true);
            setText(unreadView, Integer.toString(unreadCount));
        } else {
            setVisible(unreadView, false);
        }
    }

    @Override
    protected String readTitle(Cursor cursor) {
        // Column 2 fills the message preview through the base class.
        return cursor.getString(2);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return LayoutRes.row_direct_message_thread;
    }
}
