/*
 * Binds event rows listed under one venue, steered by a name comparison. When an event's name
 * equals the venue's name, the name view is hidden and the time goes into the time view. When they
 * differ, the event name is written into the time view and the time text goes into the name view
 * instead. bindView tags each row's content view with either the venue serial or the event id,
 * depending on a fallthrough option.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.view.ViewCache;

import app.config.AppConfig;
import app.datetime.DateTransformer;
import app.event.time.EventTimeFormat;
import app.res2.ResourceIds;
import app.state.StateProvider;

import app.util.ViewUtil;

public class VenueSessionAdapter extends PastEventRowAdapter {

    protected final DataObject venue;
    protected final DateTransformer dateFormatter;
    protected final EventTimeFormat eventTimeFormatter;

    public VenueSessionAdapter(FragmentActivity host, DataObject venue, View.OnClickListener listener) {
        super(host, listener);

        this.venue = venue;

        StateProvider stateProvider = ProductCore.getInstance().getComponent(StateProvider.class);
        this.dateFormatter       = stateProvider.getDetailState().getTransformer();
        this.eventTimeFormatter  = stateProvider.getViewState().create();
    }

    private boolean matchesVenue(String venue_name){
        // A null venue or null name counts as a match. The comparison is exact and case-sensitive,
        // so "Hall A" matches "Hall A" but not "hall a" or "Keynote".
        return (this.venue == null || venue_name == null || venue_name.equals(this.venue.name()));
    }

    @Override
    protected void bindEventImage(Context context, ViewCache holder, String eventImage) {
        // The container's visibility follows the index-details flag, and the image is loaded only
        // when it is shown.
        final boolean isShown = AppConfig.isIndexDetailsEventRowThumbnailShown();

        View eventImageContainer = holder.getView(ResourceIds.c6);
        setVisible(eventImageContainer, isShown);

        if (isShown) {
            ImageView icon = (ImageView) holder.getView(ResourceIds.b6);

            loadImage(icon, eventImage,
                    ViewUtil.getPlaceholderDrawable(context, ViewUtil.PlaceholderType.EVENT));
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // With fallthrough to venue, the tag is the venue.serial column; otherwise it is the
        // event's _id column. Both are looked up by name in the event columns.
        if (AppConfig.isScheduleSectionFallthroughToVenue()) {
            long venueSerial = cursor.getLong(Event.getEventColumns().indexOfName("venue.serial"));
            getContentView(view).setTag(venueSerial);
        } else {
            long eventSerial = cursor.getLong(Event.getEventColumns().indexOfName("_id"));
            getContentView(view).setTag(eventSerial);
        }
    }

    @Override
    protected void bindTimeText(Event event, String timeZone, ViewCache holder) {

        String eventTimeText;
        if ( AppConfig.isHybridTimeZoneEnabled() ) {
            var times = dateFormatter.convertRange(event.getStartDate(), event.getEndDate());
            eventTimeText = eventTimeFormatter.formatEventListTime(times.getFirst(), times.getSecond(), timeZone);
        }
        else {
            eventTimeText = Event.formatDateTimeWithZone(event.getStartDate(), event.getEndDate(), timeZone);
        }

        // Uses the same match rule as bindEventName, so the time text and the event name always
        // land in different views.
        TextView timeView =  (TextView)holder.getView(
                matchesVenue(event.name()) ? ResourceIds.h4 : ResourceIds.c0);

        setText(timeView,eventTimeText);

        if (timeView != null) {
            timeView.setContentDescription(Event.replaceDateSeparator(eventTimeText));
        }
    }

    @Override
    protected void bindEventName(ViewCache holder, String eventName) {
        TextView nameView = (TextView) holder.getView(ResourceIds.c0);     // name
        TextView timeView = (TextView) holder.getView(ResourceIds.h4);     // time

        boolean matchesVenue = matchesVenue(eventName);


        if (!matchesVenue) setText(timeView, eventName);

        // if the event name matches the venue, the name view is hidden
        // otherwise the event name goes into the time view
        setVisible(nameView,!matchesVenue);

    }
}
