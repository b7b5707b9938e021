/*
 * A details section that shows its key as title and the venue's full address as subtitle; a tap
 * opens map directions to the venue's coordinates, labelled with that address. getStatus hides the
 * section when the address is empty, which includes every model that is not a venue.
 */
package app.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.ui.details.ScreenHost;
import app.util.AppUtil;
import app.util.ModelHelper;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Venue;

/**
 * Section showing the address of the item's venue; a tap opens directions to it.
 */
public class AddressSection extends DetailsSection {

    public AddressSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);
    }

    private String getAddress() {
        final Venue venue = ModelHelper.asVenue(model);
        // Returns an empty string when the model is not a venue, which getStatus turns into
        // HIDDEN.
        return venue != null ? venue.buildFullAddress() : "";
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.sectionHeader, parent, false);
        ((TextView) layout.findViewById(ResourceIds.title)).setText(sectionKey);
        ((TextView) layout.findViewById(ResourceIds.subtitle)).setText(getAddress());
        layout.setOnClickListener(v -> {
            // The venue is looked up again when tapped; the section only shows with a non-empty
            // address, and that takes a venue.
            Venue venue = ModelHelper.asVenue(model);
            AppUtil.openMapDirections(v.getContext(), Venue.toLatLng(venue.getLatitude(), venue.getLongitude()), getAddress());
        });
        return layout;
    }

    @Override
    public ItemState getStatus() {
        return TextUtils.isEmpty(getAddress()) ? ItemState.HIDDEN : ItemState.VISIBLE;
    }
}
