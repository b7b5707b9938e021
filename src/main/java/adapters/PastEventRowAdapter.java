/*
 * Shows event rows that lose their image and turn their three text cells to a past-event color
 * once the event is over. Each bindView lets the base adapter bind the row, works out from the
 * cursor whether the event has ended, and stores that in a field. It then recolours the three
 * cells from that field, so the field has to be set before any colour is applied.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Date;

import app.res2.ResIdsFirst;
import app.res2.ResourceIds;

import app.util.DateUtil;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.view.ViewCache;

/**
 * Event rows that are grayed out once the event has ended
 *
 */
public class PastEventRowAdapter extends EventCursorAdapter {

    /**
     * Set per row in bindView and read by applyPastEventColor, so it only holds the current row's
     * result while that row is being bound.
     */
    private boolean pastEvent;

    public PastEventRowAdapter(FragmentActivity host,
            View.OnClickListener listener) {
        // No cursor is given here, so one has to be supplied later before rows can be bound; both
        // flags are set before any row is built.
        super(host, null, listener);
        this.condensedTime = true;
        this.detailsStyle = true;
    }

    /**
     * @param c
     * @return whether the event ended (or started, without an end) before now
     */
    private boolean isPastEvent(final Cursor c) {
        // The end time wins when present; without it the start time is used, so an open-ended
        // event counts as past once it has started.
        String startTime = c.getString(Event.getEventColumns().indexOfName("event.time_start"));
        String endTime = c.getString(Event.getEventColumns().indexOfName("event.time_stop"));
        DateUtil.DateValue dateValue = DateUtil.DateValue.parseUtc(endTime != null ? endTime : startTime);
        Date date = dateValue.getDate();
        // An unparseable or missing time yields a null date, which counts as not past.
        return date != null && date.before(DateUtil.now());
    }

    @Override
    protected void bindEventImage(final Context context, final ViewCache cache, final String uri) {
        // Ignores the uri and always hides the image view for these rows.
        this.setVisible(cache.getView(ResourceIds.eventImage), false);
    }

    /**
     * @param view
     */
    protected void applyPastEventColor(final TextView view) {
        // For a current event the view's own color is set again, so whatever super.bindView
        // applied stays in place.
        view.setTextColor(this.pastEvent
                ? this.context.getColor(ResIdsFirst.pastEventColor)
                : view.getCurrentTextColor()
        );
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);
        final ViewCache cache = (ViewCache) view.getTag(ResourceIds.viewCacheTag);
        // Must run before the three applyPastEventColor calls, which read this field instead of
        // taking the result as an argument.
        this.pastEvent = this.isPastEvent(cursor);
        //
        // APPLY GRAY COLOR ON ALL CELLS ?
        //
        final TextView titleView = (TextView) cache.getView(ResourceIds.firstName);
        final TextView subtitleView = (TextView) cache.getView(ResourceIds.subtitle2Text);
        final TextView subtitle2View = (TextView) cache.getView(ResourceIds.titleText);
        this.applyPastEventColor(titleView);
        this.applyPastEventColor(subtitleView);
        this.applyPastEventColor(subtitle2View);
    }

}
