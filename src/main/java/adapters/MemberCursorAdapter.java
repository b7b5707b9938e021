/*
 * Binds live session messages from a cursor, with an optional header message shown as an extra
 * first row. The static bindRow does all the binding for a message: author name, time, avatar,
 * text and a "more" button with its reply count. The cursor rows and the header both use it. When
 * a header is set, getCount adds one, position 0 builds a fresh header and reply footer, and each
 * other position is shifted down by one before it reaches the cursor. The header view is tagged
 * true so it is never recycled as a message row.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.builders.RelativeTimeFormatter;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ThemeResources;

import chat.SessionMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.config.AppConfig;
import app.config.SemanticStrings;
import app.engagement.SessionLiveMessageTable;
import res.ColorRes;
import app.res2.DrawableRes;
import app.res2.LayoutRes;
import app.res2.PluralRes;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.screens2.SessionChatFragment.OnPositionSelectedListener;
import app.util.DateUtil;
import app.util.ImageLoader;
import app.util.ViewUtil;

/**
 * Renders session live messages, with an optional header message on top.
 */
public class MemberCursorAdapter extends CursorAdapter {

    /**
     * Static, so the listener most recently passed to any instance is the one that every
     * instance's rows call.
     */
    private static OnPositionSelectedListener listener;
    private final Context context;

    private SessionMessage header;
    private final String eventId;

    public MemberCursorAdapter(
            Context context,
            Fragment frag,
            String eventId,
            OnPositionSelectedListener listener) {
        // Starts with no cursor and asks the base class to requery automatically.
        super(context, null, true);
        this.eventId = eventId;
        MemberCursorAdapter.listener = listener;
        this.header = null;
        // Needs the fragment to be attached, because getActivity() is dereferenced here; the
        // application context is kept instead of the activity.
        this.context = frag
                .getActivity()
                .getApplicationContext();
    }

    public static View bindRow (
            SessionMessage current,
            View view,
            Context context,
            String eventId,
            boolean removeMoreSection,
            OnPositionSelectedListener listener,
            int position) {
        // A null context returns the view unbound.
        if (context == null) {
            return view;
        }

        Attendee attendee = new Attendee(current.getAuthorId());
        // The author serial is stored as the tag, so a tag of true on a view marks it as a header
        // view.
        view.setTag(attendee.getSerial());

        TextView personName = (TextView) view.findViewById(ResourceIds.message_author);
        personName.setTextColor(ThemeResources.getColorRes(context, ColorRes.live_message_author));
        // Anonymous authors come first, then moderators, then the attendee's name.
        String nameText = roleName(current, attendee);
        personName.setText(nameText);

        // Date
        TextView date = (TextView) view.findViewById(ResourceIds.message_date_label);
        date.setTextColor(ThemeResources.getColorRes(context, ColorRes.live_message_author));
        boolean hasTimestamp = current.hasTimestamp();

        TextView time = (TextView) view.findViewById(ResourceIds.message_time);
        if (hasTimestamp) {
            // The timestamp is parsed as UTC and shown relative to now, in days, using the
            // configured format and locale, or the default locale if none is configured.
            Date dateObject = DateUtil.parseUtcDateTime(current.getTimestamp());

            if (dateObject != null) {
                String dateLocale = AppConfig.getSessionLiveMessageLocale();
                Locale locale = dateLocale == null ? Locale.getDefault() : new Locale(dateLocale);
                String dateFormat = AppConfig.getSessionLiveMessageDateFormat();

                RelativeTimeFormatter formatter = new RelativeTimeFormatter.Builder()
                        .setDateFormat(new SimpleDateFormat(dateFormat, locale))
                        .setUnit(RelativeTimeFormatter.RelativeUnit.DAYS)
                        .setTimestamp(dateObject.getTime())
                        .build();

                String dateText = formatter.format(System.currentTimeMillis());
                time.setText(dateText);
            }
        } else {
            time.setText(StringRes.message_no_time);
        }

        // Bind icon
        bindIcon(current, view, context, attendee);

        // Content
        TextView content = (TextView) view.findViewById(ResourceIds.message_content);
        content.setTextColor(ThemeResources.getColorRes(context, ColorRes.live_message_content));
        content.setText(current.getContent());

        // more? button
        bindMoreButton(current, view, context, eventId, removeMoreSection, listener, position);

        return view;
    }

    private static String roleName(SessionMessage current, Attendee attendee) {
        if (current.isAnonymous()) {
            return SemanticStrings.getStreamAnonymousName();
        }

        // This check runs only for messages that are not anonymous, so an anonymous moderator
        // still shows the anonymous name.
        if (current.getRole() == SessionLiveMessageTable.ModerationStatus.MODERATOR) {
            return SemanticStrings.getStreamModeratorName();
        }

        return attendee.name();
    }

    private static void openMember(Attendee clickedAttendee, View view) {
        Attendee.broadcastAttendee(clickedAttendee.getSerial());
    }

    private static void notifyRowClick(OnPositionSelectedListener listener, int position, View view) {
        listener.onPositionSelected(position);
    }

    private static void bindIcon(
            SessionMessage current,
            View view,
            Context context,
            Attendee attendee) {
        ImageView thumbnail = (ImageView) view.findViewById(ResourceIds.message_author_icon);

        if (current.isAnonymous()) {
            // Anonymous author placeholder
            thumbnail.setImageDrawable(ViewUtil.getPlaceholderDrawable(context, ViewUtil.PlaceholderType.ATTENDEE));
            thumbnail.setOnClickListener(null);
            thumbnail.setClickable(false);
        } else if (current.getRole() == SessionLiveMessageTable.ModerationStatus.MODERATOR) {
            // Chat Moderator
            thumbnail.setImageResource(DrawableRes.moderator_avatar);
            thumbnail.setOnClickListener(null);
            thumbnail.setClickable(false);
        } else {
            // Open Attendee
            ImageLoader.ImageRequest.with(thumbnail, attendee.getPrimaryText())
                    .placeholderType(ViewUtil.PlaceholderType.ATTENDEE)
                    .load();
            // setOnClickListener also makes the view clickable again after an earlier bind turned
            // that off.
            thumbnail.setOnClickListener(v -> openMember(attendee, v));
        }
    }

    private static void bindMoreButton(
            SessionMessage current,
            View view,
            Context context,
            String eventId,
            boolean removeMoreSection,
            OnPositionSelectedListener listener,
            int position) {
        // remove view if needed
        if (removeMoreSection) {
            // The reply count is skipped as well, so no query runs for rows without the section.
            view.findViewById(ResourceIds.message_more).setVisibility(View.GONE);
            return;
        } else {
            view.findViewById(ResourceIds.message_more).setVisibility(View.VISIBLE);
            view.findViewById(ResourceIds.message_more).setOnClickListener(v -> notifyRowClick(listener, position, v));
        }

        // Replies count
        TextView replies = (TextView) view.findViewById(ResourceIds.message_reply_count);

        // Query replies
        Cursor messages = SessionLiveMessageTable.queryThreadMessages(context, eventId, current.getMessageId()).loadInBackground();
        int count = messages.getCount();
        replies.setText(String.valueOf(count));
        messages.close();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // Message rows hide their "more" section whenever a header is set.
        bindRow(new SessionMessage(cursor), view, context, eventId, header != null, listener, cursor.getPosition());
    }

    @Override
    public int getCount() {
        if (header != null) {
            // One extra row for the header at position 0.
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Blast view cache
        if (convertView != null && convertView.getTag() != null && convertView.getTag().equals(true)) {
            convertView = null;
        }

        if (header != null) {
            if (position == 0) {
                // Create new header view
                View v = LayoutInflater
                        .from(context)
                        .inflate(LayoutRes.row_live_message, parent, false);

                // Bind header
                View bound = bindRow(header, v, context, eventId, true, null, -1);

                // Bind more? button
                View footer = LayoutInflater
                        .from(context)
                        .inflate(LayoutRes.row_live_message_footer, parent, false);

                // Override replies count
                TextView replies = (TextView) footer.findViewById(ResourceIds.message_reply_count);
                // Every cursor row counts as a reply, so for example 3 rows give the plural string
                // for 3.
                int count = getCursor().getCount();
                replies.setText(context.getResources().getQuantityString(PluralRes.replies, count, count));

                // Add both to a linear layout
                LinearLayout stacked = new LinearLayout(context);
                stacked.setOrientation(LinearLayout.VERTICAL);
                stacked.addView(bound);
                stacked.addView(footer);
                stacked.setTag(true);

                return stacked;
            } else {
                // Shifts back by one, so list position 1 binds cursor row 0.
                return super.getView(position - 1, convertView, parent);
            }
        }

        return super.getView(position, convertView, parent);
    }

    public void setHeader(SessionMessage message) {
        // Not followed by a notify call; getCount and getView read the new value on their next
        // call.
        header = message;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Renderer layout
        final LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(LayoutRes.row_live_message, parent, false);
    }
}
