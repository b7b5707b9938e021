package app.sections;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import app.res2.ResourceIds;
import app.types.HeaderType;
import app.ui.details.ScreenHost;
import app.util.AppUtil;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Meeting;

/**
 * A speaker detail item section.
 *
 */
public class SpeakerDetailsSection extends ProfileHeaderSection {
    /**
     * Create this content section using the information provided.
     *
     * @param cursor       the cursor
     * @param host         the host screen
     * @param dataEntity   the entity holding the data
     */
    public SpeakerDetailsSection(final Cursor cursor, final ScreenHost host, final DataObject dataEntity) {
        super(cursor, host, dataEntity);
    }

    /**
     * Bind the header to this view.
     *
     * @param headerType the header type
     * @param headerView the header to bind
     * @param gravity    the gravity used
     */
    @Override
    protected View bindHeader(final HeaderType headerType, final View headerView, final int gravity) {
        // The parent binds the shared header first; the name and location are filled in on top of
        // it.
        final View profileView = super.bindHeader(headerType, headerView, gravity);

        final TextView nameView = profileView.findViewById(ResourceIds.header_name);
        final TextView locationView = profileView.findViewById(ResourceIds.header_location);

        // The model is cast to Meeting, so this section must only be built for Meeting models.
        final Meeting speaker = getSpeakerModel();
        nameView.setText(speaker.name());
        nameView.setGravity(gravity);
        nameView.setVisibility(View.VISIBLE);

        final String location = speaker.getLocation();
        // An empty location hides its view entirely rather than leaving a blank line.
        if (AppUtil.hasText(location)) {
            locationView.setText(location);
            locationView.setGravity(gravity);
            locationView.setVisibility(View.VISIBLE);
        } else {
            locationView.setVisibility(View.GONE);
        }

        return profileView;
    }

    /**
     * Return the data source entity.
     *
     * @return the data source entity
     */
    public Meeting getSpeakerModel() {
        return (Meeting) model;
    }
}
