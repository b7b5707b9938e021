/*
 * Binds venue rows from a cursor whose column 0 holds the venue serial. That serial is stored as
 * the row's tag and used to build a Venue, which supplies the name, address, subtitle, thumbnail
 * and favorite state. An access state read from the venue's restriction columns decides whether
 * the row opens the venue, shows an access-denied dialog, or collapses to zero height. The default
 * click listeners read the clicked view's tag back as a Long serial and call submitLoad on a new
 * Venue built from it.
 */
package adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.view.FavoriteView;

import app.sync.FeatureRestrictions;
import app.config.AppConfig;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.util.ImageLoader;
import app.util.SqliteDB;
import app.util.ViewUtil;

public class VenueListAdapter extends RowAdapter {
    private String searchQuery;

    public VenueListAdapter(FragmentActivity host) {
        /*
         * Simple click listener that opens the tagged venue
         */
        super(host, null, view -> {
            // extract our tag
            Long serial = (Long)view.getTag();
            
            // create venue
            Venue venue = new Venue(serial);
            
            // open the venue view
            venue.submitLoad();
        });
        // Keeps the activity as the host that the favorite view is bound with in bindView.
        this.host = host;
    }

    public VenueListAdapter(Fragment host) {
        /*
         * Simple click listener that opens the tagged venue
         */
        this(host, view -> {
            // extract our tag
            Long serial = (Long)view.getTag();

            // create venue
            Venue venue = new Venue(serial);

            // open the venue view
            venue.submitLoad();
        });
    }

    /**
     * The host comes from getActivity, so this must run while the fragment is attached; otherwise
     * both the superclass context and host are null.
     */
    public VenueListAdapter(Fragment host, View.OnClickListener clickListener) {
        super(host.getActivity(), null, clickListener);

        this.host = host.getActivity();
    }

    /**
     * Only read during bindView, where it is passed to bindDetailsSimple, so rows bound before the
     * call keep the old query.
     */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        super.bindDetailsSimple(context, view, cursor, searchQuery);

        // image for venue icon
        ImageView venueIcon = (ImageView) view.findViewById(ResourceIds.b6);

        // venue name
        TextView nameText = (TextView) view.findViewById(ResourceIds.l6);

        // address
        TextView shortNameText = (TextView) view.findViewById(ResourceIds.I5);

        // subtitle
        TextView toggleText = (TextView) view.findViewById(ResourceIds.J5);

        // favorite icon
        FavoriteView favoriteView = (FavoriteView) view.findViewById(ResourceIds.c1);
        
        // retrieve venue serial
        long venueSerial = cursor.getLong(0);
        
        // bind tag
        bindTag(view, venueSerial);
        
        // The name call's result is unused here; the name is read again later for the row text.
        final Venue venue = new Venue(venueSerial);
        venue.name();
        
        // bind the "view" icon for this row
        favoriteView.bindToItemWithSeparator(venue, "", this.host, AppConfig.isFavoriteSeparatorEnabledFor("venue"));

        final FeatureRestrictions.AccessState accessState;

        // If either restriction column is missing from the venue table, the row is treated as
        // NORMAL and the venue's restriction fields are never read.
        if (!SqliteDB.fieldExistsOn(DatabaseAccess.getDatabaseWrapper(), "venue", "access_restriction") ||
                !SqliteDB.fieldExistsOn(DatabaseAccess.getDatabaseWrapper(), "venue", "access_effect")) {
            accessState = FeatureRestrictions.AccessState.NORMAL;
        } else {
            String access_restriction = venue.getString3("access_restriction");
            String access_effect = venue.getString3("access_effect");
            // Both raw column values go to FeatureRestrictions together with the context to
            // produce this row's access state.
            accessState = FeatureRestrictions.getInstance().getAccessState(context, access_restriction, access_effect);
        }

        View topLevel = view.findViewById(ResourceIds.Y);
        ViewGroup.LayoutParams rowparams = topLevel.getLayoutParams();

        // Visibility, listener and height are set in every case because a row view can be bound
        // again for another venue: a row collapsed for a HIDDEN venue must return to WRAP_CONTENT
        // when reused for a visible one.
        switch (accessState) {
            case DISABLED:
                // A disabled venue stays visible, but tapping its content shows the access-denied
                // dialog instead of opening the venue.
                getContentView(view).setOnClickListener(v -> showAccessDeniedDialog(context, v));
                view.setVisibility(View.VISIBLE);
                rowparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case NORMAL:
                getContentView(view).setOnClickListener(clickListener);
                view.setVisibility(View.VISIBLE);
                rowparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            // A hidden venue is both GONE and zero height, and all the image and text binding
            // below is skipped for it.
            case HIDDEN:
                view.setVisibility(View.GONE);
                rowparams.height = 0;
                break;
        }

        if(accessState != FeatureRestrictions.AccessState.HIDDEN) {
            if (AppConfig.isVenueRowThumbnailShown()) {
                setVisible(venueIcon, true);

                String venueImage = venue.getPrimaryText();

                // The category image is used only when the venue's own value is null; an empty
                // string is kept as it is.
                if (venueImage == null) {
                    final int categoryId = venue.getVenueCategoryRef();
                    final VenueCategory category = new VenueCategory(categoryId);
                    venueImage = category.getPrimaryText();
                }

                // The venue placeholder drawable is attached to the load for the icon view.
                ImageLoader.Companion
                        .load(venueIcon, venueImage)
                        .placeholder(ViewUtil.getPlaceholderDrawable(context, ViewUtil.PlaceholderType.VENUE))
                        .start();
            } else {
                setVisible(venueIcon, false);
            }

            // Address and subtitle are each shown only when non-empty. The address length is read
            // with no null check, while the subtitle goes through TextUtils.isEmpty, which also
            // treats null as empty.
            setText(nameText, venue.name());

            // build full address
            String fullAddress = venue.buildFullAddress();

            // if address is not empty
            if (fullAddress.length() > 0) {
                // show layout
                setVisible(shortNameText, true);

                // set address
                setText(shortNameText, fullAddress);
            } else {
                // hide layout
                setVisible(shortNameText, false);
            }

            // retrieve this venue's subtitle
            String toggle = venue.getSubtitle();

            // if there is a subtitle
            if (!TextUtils.isEmpty(toggle)) {
                // show subtitle
                setVisible(toggleText, true);
                // set subtitle text
                setText(toggleText, toggle);
            } else {
                // hide subtitle
                setVisible(toggleText, false);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId(Cursor cursor) {
        // Every row uses the same layout, whatever the cursor holds.
        return LayoutRes.x1;
    }

    /**
     * The single positive button has no listener, so it just dismisses the dialog; the tapped view
     * is not used.
     */
    private static void showAccessDeniedDialog(Context context, View v) {

        new AlertDialog.Builder(context)
                .setTitle(StringRes.N9)
                .setMessage(StringRes.M9)
                .setPositiveButton(StringRes.M1, null)
                .create()
                .show();
    }
}
