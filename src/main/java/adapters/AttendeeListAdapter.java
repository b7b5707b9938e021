/*
 * Shows one message as a scrolling list: position 0 is a header for the message itself, and each
 * later position is one of its attachments. The header fills in the hashtag-linked description,
 * the host, the attached image, a relative time and a strip of names of people who liked it. Taps
 * on rows, on the host or on likes open an attendee through ReplaceInfoUtil.refreshModel. When a
 * message has several likes, a picker dialog is posted on the EventBus instead. All holders and
 * the shared like listener read the outer event and activity fields when they bind or are clicked,
 * not when they are created.
 */
package adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ScheduleItem;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.LikeView;

import app.bus.EventBus;
import app.events.Nav;
import events.ShowDialogEvent;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.ui.details.EllipseView;
import app.util.HashtagUtil;
import app.util.ImageLoader;
import app.util.ReplaceInfoUtil;
import app.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Header rows use view type 0 and attachment rows use type 1, so getItemViewType and
 * onCreateViewHolder must agree on these two values.
 */
public class AttendeeListAdapter extends RecyclerView.Adapter<AttendeeListAdapter.BaseViewHolder> {

    /**
     * Read at bind and click time by every holder, so it must be non-null before the RecyclerView
     * asks for the item count.
     */
    private Message2 event;
    private Activity activity;

    public AttendeeListAdapter(Message2 event, Activity activity) {
        this.event = event;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 0 comes only from position 0 in getItemViewType; every other value builds an
        // attachment row.
        if (viewType == 0) {
            View view = inflater.inflate(LayoutRes.message_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = inflater.inflate(LayoutRes.attendee_row, parent, false);
            return new AttendeeViewHolder(view);
        }
    }

    /**
     * Only replaces the field. Rows already on screen keep their old content until the
     * RecyclerView binds them again.
     */
    public void setEvent(Message2 event) {
        this.event = event;
    }

    /**
     * With no attachments the count is still 1, so the header always shows.
     */
    @Override
    public int getItemCount() {
        // one header row followed by the attachment rows
        return event.getAttachmentCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header; the attachment index is position minus 1.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Each subclass fills its views from the shared event for a given adapter position.
     */
    protected abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(final View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);

    }

    private class AttendeeViewHolder extends BaseViewHolder {

        private final ImageView avatarView;
        private final TextView titleText;
        private final TextView nameText;
        private final TextView timeText;
        private final View rowView;

        public AttendeeViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(ResourceIds.name_text);
            titleText = (TextView) view.findViewById(ResourceIds.message_text);
            avatarView = (ImageView) view.findViewById(ResourceIds.avatar_image);
            timeText = (TextView) view.findViewById(ResourceIds.time_text);
            rowView = view.findViewById(ResourceIds.profile_row);
        }

        @Override
        public void bind(int position) {
            // Shifts past the header: adapter position 3 reads attachment index 2.
            final ScheduleItem item = event.getAttachment(position - 1);
            // A missing attachment still gets a row, with empty texts and no click action.
            if (item == null) {
                // Holders are recycled, so the listener from a row bound earlier must be cleared
                // here. Otherwise a tap would open the previous item. Setting a listener again
                // makes the view clickable once more.
                rowView.setOnClickListener(null);
                rowView.setClickable(false);
            } else {
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        ReplaceInfoUtil.refreshModel(new Attendee(item.getId()));
                    }
                });
            }

            // The relative span is computed against the current clock at bind time. With second
            // resolution, a date 45 seconds old gives "45 seconds ago".
            CharSequence time = item == null ? "" : DateUtils.getRelativeTimeSpanString(item.getDate().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            timeText.setText(time);

            nameText.setText(
                    item == null ? "" : item.getTypeName());
            titleText.setText(
                    item == null ? "" : item.getFirstLabel());
            // For a null item the request gets a null source, with the attendee placeholder type.
            ImageLoader.ImageRequest
                    .of(avatarView, item == null ? null : item.getLabel())
                    .placeholder(ViewUtil.PlaceholderType.ATTENDEE)
                    .load();
        }
    }

    /**
     * Binds the message itself: description, host, image, time and likes.
     */
    private class HeaderViewHolder extends BaseViewHolder {

        private final TextView descriptionText;
        private final TextView hostNameText;
        private final TextView timeText;
        private final EllipseFlowLayout likesLayout;
        private final LikeView likeView;
        private final ImageView hostAvatarView;
        private final ImageView attachmentImage;
        private final View likeRow;

        public HeaderViewHolder(View view) {
            super(view);

            descriptionText = (TextView) view.findViewById(ResourceIds.message_text);

            hostNameText = (TextView) view.findViewById(ResourceIds.name_text);
            likesLayout = (EllipseFlowLayout) view.findViewById(ResourceIds.likes_layout);
            hostAvatarView = (ImageView) view.findViewById(ResourceIds.avatar_image);
            attachmentImage = (ImageView) view.findViewById(ResourceIds.attachment_image);
            timeText = (TextView) view.findViewById(ResourceIds.time_text);
            likeView = (LikeView) view.findViewById(ResourceIds.like_view);
            likeRow = view.findViewById(ResourceIds.profile_row);
        }

        /**
         * Runs on every bind, so each bind creates a fresh ellipsis view and replaces both click
         * listeners. Names wrap to at most two lines.
         */
        private void setupLikesView() {
            likesLayout.setMaxLines(2);
            // The ellipsis view reuses a single text view and shows the int it receives followed
            // by "+", so 5 shows "5+".
            likesLayout.setEllipseView(new EllipseView() {
                TextView textView = new AzimovTextView(activity);

                @Override
                public View getView() {
                    textView.setTextColor(ThemeResources.getColorRes(activity, ResIdsFirst.like_text_color));
                    return textView;
                }

                @Override
                public void setEllipseSize(int i) {
                    textView.setText(i + "+");
                }
            });

            // Uses the adapter-level listener, so the like strip acts the same in every header
            // holder.
            likesLayout.setOnClickListener(likeClickListener);

            likeView.setMessage(event);
            // A tap rebuilds the name strip from event.getLikes() as the list stands at tap time.
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    bindLikeNames();
                }
            });
        }

        /**
         * Clears the strip first so that rebinding does not add the names twice. Every name except
         * the last gets a trailing comma, so likes A, B, C give "A," "B," "C". An empty list shows
         * the no_likes string instead.
         */
        private void bindLikeNames() {
            likesLayout.removeAllViews();
            List<Message2.AttendeeLike> likes = event.getLikes();
            if (likes.size() > 0) {
                for (int i = 0; i < likes.size(); i++) {
                    Message2.AttendeeLike like = likes.get(i);
                    String s = like.userName;
                    if (i < likes.size() - 1) {
                        s = s + ",";
                    }
                    // The view is built from the application context, while its color is looked up
                    // through the activity's theme.
                    TextView textView = new AzimovTextView(Controller.getAppContext());
                    textView.setTextColor(ThemeResources.getColorRes(activity
                            , ResIdsFirst.like_text_color));
                    textView.setText(s);
                    likesLayout.addView(textView);
                }
            } else {
                TextView textView = new AzimovTextView(Controller.getAppContext());
                textView.setTextColor(ThemeResources.getColorRes(activity
                        , ResIdsFirst.like_text_color));
                textView.setText(StringRes.no_likes);
                likesLayout.addView(textView);
            }
        }

        /**
         * The movement method is what lets taps on the link spans reach their click handlers;
         * without it the hashtags would not react.
         */
        private void bindDescription() {
            SpannableString text = HashtagUtil.linkHashtags(event);
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
            descriptionText.setText(text);
        }

        /**
         * Ignores position, since the header always shows the whole event.
         */
        @Override
        public void bind(int position) {

            bindDescription();
            // Tapping the host row opens the attendee whose id is the event's category id.
            likeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ReplaceInfoUtil.refreshModel(new Attendee(event.getCategoryId()));
                }
            });
            hostNameText.setText(event.getCategoryName());

            attachmentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Nav nav = new Nav("/view_image");
                    String builtInUrl = "";
                    // The avatar URL wins over the thumbnail. If neither exists, or the URL is
                    // empty, nothing is posted and the tap does nothing.
                    if (event.getAvatar() != null) {
                        builtInUrl =  event.getAvatar().getUrl();
                    }
                    else if (event.getThumbnail() != null) {
                        builtInUrl = event.getThumbnail().getUrl();
                    }
                    if (!TextUtils.isEmpty(builtInUrl)) {
                        nav.setImageUrl(builtInUrl);
                        ReplaceInfoUtil.post(nav);
                    }
                }
            });

            HashtagUtil.bindAvatar(event, attachmentImage);

            ImageLoader.ImageRequest
                    .of(hostAvatarView, event.getCategoryImage())
                    .placeholder(ViewUtil.PlaceholderType.ATTENDEE)
                    .load();

            CharSequence time = DateUtils.getRelativeTimeSpanString(event.getDate().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            timeText.setText(time);
            // The strip is configured before the names are added.
            setupLikesView();
            bindLikeNames();

        }
    }

    /**
     * Copies the likes into an ArrayList because Bundle.putParcelableArrayList takes an ArrayList.
     * Exactly one like opens that attendee directly. Two or more open the picker, and zero does
     * nothing.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ArrayList<Message2.AttendeeLike> likes = new ArrayList<>(event.getLikes());

            if (likes.size() == 1) {
                long attendeeId = likes.get(0).attendeeId;
                ReplaceInfoUtil.refreshModel(new Attendee(attendeeId));
            } else if (likes.size() > 1) {
                LikePickerDialog dialog = new LikePickerDialog();
                Bundle args = new Bundle();
                args.putParcelableArrayList(LikePickerDialog.ARG_LIKES, likes);
                dialog.setArguments(args);

                EventBus.post(new ShowDialogEvent(dialog, LikePickerDialog.TAG));
            }
        }
    };

    /**
     * Static so the framework can recreate it through its no-argument constructor. All its data
     * travels in the arguments Bundle under ARG_LIKES.
     */
    public static class LikePickerDialog extends DialogFragment {

        public static final String TAG = "like_picker";
        public static final String ARG_LIKES = "arg_likes";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The names array is built in the same order as likes, and stays empty if the argument
            // is missing.
            final List<Message2.AttendeeLike> likes = getArguments().getParcelableArrayList(ARG_LIKES);

            String[] names = new String[likes == null ? 0 : likes.size()];
            if (likes != null) {
                for (int i = 0; i < likes.size(); i++) {
                    names[i] = likes.get(i).userName;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(StringRes.likes_title)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        // which is the tapped index in names, so it picks the matching like from
                        // the same list.
                        public void onClick(DialogInterface dialog, int which) {
                            if (likes != null) {
                                long attendeeId = likes.get(which).attendeeId;
                                ReplaceInfoUtil.refreshModel(new Attendee(attendeeId));
                            }
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
