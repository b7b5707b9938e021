package app.sections;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.ZonedDateTime;

import java.util.Date;

import app.config.AppConfig;
import app.datetime.DateTransformer;
import app.event.time.EventTimeFormat;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.state.StateProvider;
import kotlin.Pair;
import app.ui.details.ScreenHost;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;

/**
 * A date content item.
 *
 */
public class DateSection extends DetailsSection {
    /**
     * The date formatter.
     */
    protected final DateTransformer dateFormatter;
    /**
     * The range date formatter.
     */
    protected final EventTimeFormat rangeFormatter;

    /**
     * Create this content section using the information provided.
     *
     * @param cursor       the cursor
     * @param host         the screen host
     * @param dataEntity   the entity holding the data
     */
    public DateSection(final Cursor cursor, final ScreenHost host, final DataObject dataEntity) {
        super(cursor, host, dataEntity);

        // Both formatters are taken once at construction; later state changes do not affect this
        // section.
        final StateProvider state = ProductCore.getInstance().getComponent(StateProvider.class);
        dateFormatter = state.getDetailState().getTransformer();
        rangeFormatter = state.getViewState().create();
    }

    /**
     * Create the date view.
     *
     * @param container the container
     * @return the view
     */
    @Override
    protected View createContentView(final ViewGroup container) {
        final View viewContainer = LayoutInflater.from(getContext()).inflate(LayoutRes.date_section, container, false);
        final TextView locationTitle = viewContainer.findViewById(ResourceIds.date_label);
        final TextView dateTextView = viewContainer.findViewById(ResourceIds.date_text);

        final Date start = getEventModel().getStartTime();
        final Date end = getEventModel().getEndTime();

        // Without both a start and an end time the date text is left as in the layout.
        if ((start != null) && (end != null)) {
            final String date;

            // In hybrid time zone mode the range is converted to zoned times before formatting;
            // otherwise the legacy formatter is used.
            if (AppConfig.isHybridTimeZoneEnabled()) {
                final Pair<ZonedDateTime, ZonedDateTime> pair = dateFormatter.convertRange(start, end);
                date = rangeFormatter.formatEventListTime(pair.getFirst(), pair.getSecond(), null);
            } else {
                date = Event.formatDateTimeWithZone(start, end, null);
            }

            dateTextView.setText(date);
            // The accessibility text uses a replaced separator so screen readers speak the range
            // naturally.
            dateTextView.setContentDescription(Event.replaceDateSeparator(date));
        }

        return viewContainer;
    }

    /**
     * Return the datasource meeting.
     *
     * @return the datasource meeting
     */
    public Meeting getEventModel() {
        // The model is cast to Meeting, so this section needs a Meeting model.
        return (Meeting) model;
    }

    /**
     * Return whether the shared text styling is applied to the section view.
     *
     * @return the flag
     */
    @Override
    protected boolean showsBorder() {
        return true;
    }
}
