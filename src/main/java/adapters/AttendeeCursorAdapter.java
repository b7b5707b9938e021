/*
 * Binds attendee rows from a cursor: a name, an optional company line, a favorite toggle, a
 * thumbnail and a strip of extra images in the top-right corner. For each row, bindView reads the
 * cursor columns, tags the row with the attendee serial and passes that serial to the helper
 * binders. The thumbnail goes through a shared ImageLoadThrottle, which newView, getView and
 * bindView also feed on every call. The top-right images are found off the UI thread and then
 * posted back, and each post checks the row's tag so it lands only on a row that still shows the
 * same attendee.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.ViewCache;
import com.selbero.azimov.view.FavoriteView;

import app.config.AppConfig;
import app.engagement.EventFavorites;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.sync.AttendeeApi;
import app.sync.BackgroundExecutor;
import app.util.AppUtil;
import app.util.ViewUtil;

/**
 * The Attendee Adapter renders attendees.
 */
public class AttendeeCursorAdapter extends RowAdapter {

    /**
     * Search text passed to bindDetailsSimple on every bind; it stays null until setFilter is
     * called.
     */
    private String filter;
    private final Drawable placeholderIcon;
    /**
     * Despite the name, this flag decides whether the thumbnail is shown at all, while
     * roundedEnabled decides whether a shown thumbnail is drawn as an oval.
     */
    private final boolean roundedThumbnails;
    /**
     * Passed to FavoriteView as its separator flag for every row except the user's own.
     */
    private final boolean showCompany;
    private final boolean roundedEnabled;
    /**
     * One loader per adapter, shared by every row this adapter creates or binds.
     */
    private ImageLoadThrottle thumbnailLoader = new ImageLoadThrottle();
    /**
     * Read once when the adapter is built, so a later change of user is not seen by this adapter.
     */
    private final long myUserId = AttendeeApi.getInstance().getUserId();

    public AttendeeCursorAdapter(Activity context, View.OnClickListener onClickListener) {
        super(context, null, onClickListener);
        // The cast needs a FragmentActivity; any other Activity throws ClassCastException here.
        host = (FragmentActivity) context;
        roundedThumbnails = AppConfig.isAttendeeRowThumbnailShown();
        showCompany = AppConfig.isFavoriteSeparatorEnabledFor("attendee");
        roundedEnabled = ThemeResources.getBoolean("attendee_row_thumbnail_rounded_enabled", false);
        placeholderIcon = ViewUtil.getPlaceholderDrawable(Controller.getAppContext(), ViewUtil.PlaceholderType.ATTENDEE);
    }

    /**
     * Create a new Adapter with a default click listener.
     * @param def     The host activity.
     *
     */
    public AttendeeCursorAdapter(Activity def) {
        // Row clicks open the profile of the attendee whose serial is stored in the row tag.
        this(def, AttendeeCursorAdapter::openAttendee);

        EventFavorites.getSelectSql();
    }

    /**
     * Open the clicked Attendee profile.
     *
     * @param view    Clicked Attendee record.
     */
    private static void openAttendee(final View view) {
        // The tag is the serial that bindTag stored during bindView, so a click before the first
        // bind has no serial to read.
        Attendee.broadcastAttendee((long) view.getTag());
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor)
    {
        super.bindView(view, context, cursor);
        // Applies the current filter to the row details before the attendee fields below are
        // bound.
        super.bindDetailsSimple(context, view, cursor, filter);
        thumbnailLoader.onFrameTick();

        ViewCache holder = getViewHolder(view);
        // The Attendee constants are used here as column indexes into the cursor, in the same
        // order as the row projection.
        long serial = cursor.getLong(Attendee.TYPE_TEXT);
        String firstName = cursor.getString(Attendee.TYPE_IMAGE);
        String lastName = cursor.getString(Attendee.TYPE_LIST);
        String imageUrl = cursor.getString(Attendee.TYPE_GRID);
        String companyName = cursor.getString(Attendee.TYPE_HEADER);
        
        Attendee attendee = new Attendee(serial);
        
        bindTag(view, serial);
        bindFavorite(view, attendee);

        TextView nameTextView = (TextView) holder.getView(ResourceIds.row_title);
        
        // A null first or last name is shown as empty.
        setText(nameTextView, ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim());

        TextView companyTextView = (TextView) holder.getView(ResourceIds.row_subtitle);
        // TextUtils.isEmpty covers both null and "", so either one hides the company line instead
        // of leaving a blank gap.
        if (!TextUtils.isEmpty(companyName)) {
            setVisible(companyTextView, true);
            setText(companyTextView, companyName);
        } else {
            setVisible(companyTextView, false);
        }

        bindTopRightImages(view, context, holder, serial, attendee);
        bindThumbnail(serial, holder, imageUrl);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Attaches the returned row, whether recycled or newly created.
        thumbnailLoader.attach(row);
        return row;
    }

    @Override
    protected int getSectionColumn(Cursor c) {
        // Sections use the same column that bindView reads as the last name, so rows are grouped
        // by that value.
        return Attendee.TYPE_LIST;
    }

    protected void bindFavorite(View view, Attendee attendee) {
        ViewCache holder = getViewHolder(view);

        FavoriteView favoriteView = (FavoriteView) holder.getView(ResourceIds.favorite_button);
        if (favoriteView != null) {
            // INVISIBLE rather than GONE keeps the button's space, so the user's own row lines up
            // with the others.
            if (attendee.getSerial() == myUserId) {
                favoriteView.setVisibility(View.INVISIBLE);
            } else {
                favoriteView.bindToItemWithSeparator(attendee, "", host, showCompany);
                favoriteView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View result = super.newView(context, cursor, parent);
        thumbnailLoader.recordFrame();
        return result;
    }

    protected void bindThumbnail(long serial, ViewCache holder, String imageUrl) {
        RoundedImageView thumbnail = (RoundedImageView) holder.getView(ResourceIds.row_thumbnail);
        if (thumbnail != null) {
            // When thumbnails are shown, the image goes through the throttle with the attendee
            // placeholder; otherwise the view is GONE and nothing is loaded.
            if (roundedThumbnails) {
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setOval(roundedEnabled);
                thumbnailLoader.load(serial, thumbnail, imageUrl, placeholderIcon);
            } else {
                thumbnail.setVisibility(View.GONE);
            }
        }
    }

    protected void bindTopRightImages(
            View view,
            Context context,
            ViewCache holder,
            long serial,
            Attendee attendee) {
        // 1. Clear previous row layout
        LinearLayout linearLayout = (LinearLayout) holder.getView(ResourceIds.top_right_images);

        if (linearLayout != null) {
            // Clearing happens at once on the UI thread, so a recycled row never shows the images
            // of the attendee it showed before.
            linearLayout.removeAllViews();

            // 2. Render new images async
            BackgroundExecutor
                    .getInstance()
                    .execute(() -> loadTopRightImage(attendee, linearLayout, view, serial, context));
        }
    }

    private static void loadTopRightImage (
            Attendee attendee,
            LinearLayout linearLayout,
            View view,
            long serial,
            Context context) {
        // The aux data lookup runs on the background thread; only the view work below is posted
        // back to the UI thread.
        String rowImageName = attendee.getAuxDataValue("top_right_image_resource");

        // Attendee rows are reused fast,
        // so we don't want to render images if it's too late
        linearLayout.post (
                () -> addTopRightImage (
                        view,
                            serial,
                            rowImageName,
                            context,
                            linearLayout
                        )
                );
    }

    private static void addTopRightImage (
            View view,
            long serial,
            String rowImageName,
            Context context,
            LinearLayout linearLayout) {
        // The tag check skips rows that were rebound to another attendee before this post ran, and
        // a missing or blank resource name adds nothing.
        if (view.getTag().equals(serial) && AppUtil.hasText(rowImageName)) {
            // Create Drawable using the name from attendee data
            Drawable img = ResourceHelper.getDrawableByName(context, rowImageName);

            // Create image view and set drawable onto it
            ImageView imageView = new ImageView(linearLayout.getContext());
            imageView.setImageDrawable(img);

            // Add the top right image
            linearLayout.addView(imageView);
        }
    }

    /**
     * Takes effect on the next bind, because nothing here asks the list to redraw.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return LayoutRes.row_attendee;
    }
}
