/*
 * Base class for rows that show an attendee, a preview line and times. bindView runs the base row
 * binding, then asks the subclass for an Attendee with readItem and a preview string with
 * readTitle. If an Attendee is returned, it binds a clickable avatar and a sender name, with a
 * fallback name for attendees that have no serial. formatTime gives a short or long time string
 * depending on whether the time falls on the current day.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.model.Attendee;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.config.SemanticStrings;
import app.res2.ResourceIds;
import app.util.DateUtil;
import app.util.ViewUtil;

/**
 * A base class for adapters that employ time-related formatting for their rows.
 */
public abstract class TimestampedRowAdapter extends RowAdapter {

    /**
     * Both formats use the default locale and the default time zone.
     */
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;

    public TimestampedRowAdapter(Fragment context, View.OnClickListener onClickListener) {
        super(context.getActivity(), null, onClickListener);
        // Constructing needs an attached fragment, because getActivity() is used for both the base
        // context and the host.
        host = context.getActivity();
        dateFormat = new SimpleDateFormat("MMM d, hh:mma");
        timeFormat = new SimpleDateFormat("hh:mma");
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);

        Attendee attendee = readItem(cursor);

        // A null from readItem skips the avatar and the name, but the preview is still bound.
        if (attendee != null) {
            bindImage(context, attendee, (ImageView) view.findViewById(ResourceIds.row_thumbnail));
            bindName(attendee, (TextView) view.findViewById(ResourceIds.sender_name));
        }

        String title = readTitle(cursor);
        setText((TextView)view.findViewById(ResourceIds.message_preview), title);
    }

    protected abstract Attendee readItem(Cursor cursor);

    protected abstract String readTitle(Cursor cursor);

    protected String formatTime(String dateText)
    {
        Date time = DateUtil.parseUtcDateTime(dateText);

        // Times on the current day show only the time, for example "03:15PM"; other days get the
        // abbreviated month and day in front.
        if (DateUtil.isSameDay(time, DateUtil.now())) {
            return timeFormat.format(time);
        }

        return dateFormat.format(time);
    }

    protected void bindName(Attendee attendee, TextView textView)
    {
        String name;
        boolean hasAttendee = attendee.hasSerial();

        // Without a serial there is no profile to name, so the opted-out name is shown instead.
        if (hasAttendee) {
            name = attendee.name();
        } else {
            name = SemanticStrings.getOptedOutAttendeeName();
        }

        setText(textView, name);
    }

    protected void bindImage(Context context, final Attendee attendee, ImageView thumbnail)
    {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar is still clickable when there is no serial; it just does nothing.
                if (attendee.hasSerial()) {
                    Attendee.broadcastAttendee(attendee.getSerial());
                }
            }
        };

        Drawable placeholder = ViewUtil.getPlaceholderDrawable(context, ViewUtil.PlaceholderType.ATTENDEE);
        // The attendee's primary text is used as the image source, with the attendee placeholder
        // while it loads or when it is missing.
        loadImage(thumbnail, attendee.getPrimaryText(), placeholder);
        
        thumbnail.setOnClickListener(listener);
    }
}
