/*
 * Binds past-event rows for a venue-oriented schedule, where the event name line is always hidden.
 * The showVenueInfo flag ties the hooks together: it picks the row layout, decides whether a venue
 * strip is filled in and made clickable, and decides whether the name section stays visible. Time
 * text uses hybrid time-zone formatting when that option is enabled.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewCache;

import app.sync.FeatureRestrictions;
import app.config.AppConfig;
import app.datetime.DateTransformer;
import app.event.time.EventTimeFormat;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.state.StateProvider;
import app.util.TextColorUtil;
import app.util.ViewUtil;

public class VenueRowAdapter extends PastEventRowAdapter {
    private boolean showVenueInfo;

    protected final DateTransformer dateFormatter;
    protected final EventTimeFormat eventTimeFormatter;

    public VenueRowAdapter(FragmentActivity host, View.OnClickListener listener) {
        super(host, listener);

        // Both formatters are taken once from the StateProvider component and reused for every
        // row's time text.
        StateProvider stateProvider = ProductCore.getInstance().getComponent(StateProvider.class);
        this.dateFormatter       = stateProvider.getDetailState().getTransformer();
        this.eventTimeFormatter  = stateProvider.getViewState().create();
    }

    @Override
    protected void bindSubtitle(FeatureRestrictions.AccessState accessState, ViewCache holder, Context context,
                                String tracks, String venueName, String venueImage) {
        // There is no optional tracks/venue subtitle field in this view, so hide it
        View trackText = holder.getView(ResourceIds.I5);
        setVisible(trackText, false);

        if (showVenueInfo) {
            // A null or empty venue name hides the whole venue container instead of showing a
            // blank strip.
            if (!TextUtils.isEmpty(venueName)) {
                setVisible(holder.getView(ResourceIds.d7), true);

                TextView venueView = (TextView) holder.getView(ResourceIds.g7);

                setText(venueView, venueName);

                // load the venue thumbnail with the venue placeholder
                if (AppConfig.isVenueRowThumbnailShown()) {
                    // The thumbnail is loaded only when the row-thumbnail option is on; otherwise
                    // this image view is left untouched.
                    AzimovImageView venueIconView = (AzimovImageView) holder.getView(ResourceIds.f7);
                    loadImage(venueIconView, venueImage,
                            ViewUtil.getPlaceholderDrawable(context, ViewUtil.PlaceholderType.VENUE));
                }

                // The venue name gets the same past-event color handling as the other row text.
                applyPastEventColor(venueView);
            } else {
                setVisible(holder.getView(ResourceIds.d7), false);
            }
        }

    }

    public boolean getShowVenueInfo() {return showVenueInfo;}

    public void setShowVenueInfo(boolean showVenueInfo) {
        // Venue info stays off while the schedule shows event time only. For example, passing true
        // with that option on still stores false.
        this.showVenueInfo = showVenueInfo && !AppConfig.isScheduleEventTimeOnlyShown();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // disable the click listener on the top level
        View topLevel = view.findViewById(ResourceIds.Y);
        // Clears the top-level view's click handling after the parent binding, so the row itself
        // does not react to taps.
        topLevel.setOnClickListener(null);
        topLevel.setClickable(false);

        if (showVenueInfo) {
            View venueTextContainer = view.findViewById(ResourceIds.d7);

            //set the primary text color to the one used for row text
            TextColorUtil.setPrimaryColor((TextView) view.findViewById(ResourceIds.g7));

            // get the background drawable
            Drawable background = getRowBackground(context);

            // apply the row background if there is one
            if (background != null) {
                ResourceHelper.setBackground(venueTextContainer, background);
            }

            // get the serial id of this venue
            long venueSerial = cursor.getLong(Event.getEventColumns().indexOfName("venue.serial"));
            venueTextContainer.setTag(venueSerial);

            FavoriteView venueFavoriteView = (FavoriteView) view.findViewById(ResourceIds.e7);
            DataObject dobj = new Venue(venueSerial);
            dobj.name();
            // The favorite toggle for the strip is bound to the venue, with a separator when
            // enabled for venues.
            venueFavoriteView.bindToItemWithSeparator(dobj, "", this.host, AppConfig.isFavoriteSeparatorEnabledFor("venue"));

            // add a click listener to this venue item
            venueTextContainer.setOnClickListener(clickListener);
            venueTextContainer.setClickable(true);
        }
    }

    @Override
    protected void bindTimeText(Event event, String timeZone, ViewCache holder) {
        String eventTimeText;
        // With hybrid time zones, start and end are converted together by the date transformer and
        // then formatted for the list. Otherwise Event formats the raw dates with the zone
        // directly.
        if ( AppConfig.isHybridTimeZoneEnabled() ) {
            var times = dateFormatter.convertRange(event.getStartDate(), event.getEndDate());
            eventTimeText = eventTimeFormatter.formatEventListTime(times.getFirst(), times.getSecond(), timeZone);
        }
        else {
            eventTimeText = Event.formatDateTimeWithZone(event.getStartDate(), event.getEndDate(), timeZone);
        }

        TextView timeView = (TextView) holder.getView(ResourceIds.h4);
        setText(timeView, eventTimeText);

        // setText is reached before this check, so a null view must be tolerated there too.
        if (timeView != null) {
            // The spoken description uses the same text with its date separator replaced.
            timeView.setContentDescription(Event.replaceDateSeparator(eventTimeText));
        }
    }

    @Override
    protected void bindEventName(ViewCache holder, String eventName) {
        // hide the first name text view
        TextView nameView = (TextView) holder.getView(ResourceIds.c0);
        setVisible(nameView, false);

        // hide this section unless venue info is shown
        if(!showVenueInfo) {
            // The k3 section stays visible only in venue-info rows; the first name view is hidden
            // in both cases.
            setVisible(holder.getView(ResourceIds.k3), false);
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        // Venue-info rows use their own layout; otherwise the parent chooses the layout for the
        // cursor.
        if(showVenueInfo) {
            return LayoutRes.j2;
        }
        else {
            return super.getLayoutId(cursor);
        }
    }
}
