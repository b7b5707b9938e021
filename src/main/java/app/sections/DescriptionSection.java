package app.sections;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.view.AzimovTextView;

import app.controller.MeetingAttendeeList;
import app.res2.ResIdsFirst;
import app.ui.details.ScreenHost;
import app.util.AppUtil;
import app.util.ViewUtil;

/**
 * A meeting description item.
 *
 */
public class DescriptionSection extends DetailsSection {
    /**
     * Create this content section using the information provided.
     *
     * @param cursor     the cursor
     * @param dataEntity the entity holding the data
     */
    public DescriptionSection(final Cursor cursor, final ScreenHost screenHost, final com.selbero.azimov.model.DataObject dataEntity) {
        super(cursor, screenHost, dataEntity);
    }

    /**
     * Create the description view.
     *
     * @param container the container
     * @return the generated view
     */
    @Override
    protected View createContentView(final ViewGroup container) {
        final var textView = new AzimovTextView(container.getContext());
        textView.setTextColor(ContextCompat.getColor(container.getContext(), ResIdsFirst.description_text_color));

        // The attendee list is keyed by the model serial as a string.
        final MeetingAttendeeList list = new MeetingAttendeeList(String.valueOf(model.getSerial()));
        String description = getDescriptionModel().getDescription();

        // A newline separates the description from the attendee block only when a description
        // exists, so an empty description starts directly with "Attendees:".
        if (getDescriptionModel().hasAttendees()) {
            if (description.length() > 0) {
                description += "\n";
            }

            description += "Attendees:\n" + list.describe();
        }

        // The text is rendered as HTML, so markup in the description or attendee list is
        // interpreted.
        ViewUtil.setHtmlText(description, textView);
        // 5 dp of padding on every side, converted to pixels for the current screen density.
        final int padding = AppUtil.dpToPx(5);

        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    /**
     * Return the datasource meeting.
     *
     * @return the datasource meeting
     */
    public Meeting getDescriptionModel() {
        // This cast assumes the section is only created for Meeting models; any other model throws
        // ClassCastException.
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
