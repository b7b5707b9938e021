/*
 * A details section that shows its key as title and, when tapped, posts a navigation to the /map
 * route. It is shown only when the model is a venue that has both a location and an address.
 */
package app.sections;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.events.Nav;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.ui.details.ScreenHost;
import app.util.ModelHelper;
import app.util.ReplaceInfoUtil;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Venue;

/**
 * Section for a venue that can be shown on the map; a tap opens the map.
 */
public class VenueMapSection extends DetailsSection {

    public VenueMapSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.sectionHeader, parent, false);
        ((TextView) layout.findViewById(ResourceIds.title)).setText(sectionKey);
        // The tap posts the fixed /map route and passes no venue id with it.
        layout.setOnClickListener(v -> ReplaceInfoUtil.post(new Nav("/map")));
        return layout;
    }

    @Override
    public ItemState getStatus() {
        // A model that is not a venue gives null and hides the section before
        // hasLocationAndAddress is called.
        final Venue venue = ModelHelper.asVenue(model);
        return venue != null && venue.hasLocationAndAddress() ? ItemState.VISIBLE : ItemState.HIDDEN;
    }
}
