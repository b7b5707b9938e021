/*
 * Overrides two row-binding hooks of the past-event row adapter for rows with no tracks/venue
 * subtitle. One hook hides the subtitle view. The other either loads the event thumbnail with an
 * event placeholder or hides the thumbnail container, depending on a configuration flag.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.sync.FeatureRestrictions;
import app.config.AppConfig;
import app.res2.ResourceIds;

import com.selbero.azimov.view.ViewCache;

import app.util.ViewUtil;

public class EventImageAdapter extends PastEventRowAdapter {
	
	public EventImageAdapter(FragmentActivity context, View.OnClickListener clickListener) {
		super(context, clickListener);
	}

	@Override
	protected void bindSubtitle(FeatureRestrictions.AccessState accessState, ViewCache holder, Context ctx, String tracks, String venueName, String venueImage) {
		// there is no optional tracks/venue subtitle field in this view, so hide it
		View trackText = holder.getView(ResourceIds.I5);
		setVisible(trackText, false);
	}

	@Override
	protected void bindEventImage(Context ctx, ViewCache holder, String eventImage) {
		// When the venue-details thumbnail flag is off, only the container is hidden and no image
		// is loaded.
		if (AppConfig.isVenueDetailsEventRowThumbnailShown()) {
			ImageView eventIconView = (ImageView) holder.getView(ResourceIds.b6);
			// load the event image into the image view
			loadImage(eventIconView, eventImage,
					ViewUtil.getPlaceholderDrawable(ctx, ViewUtil.PlaceholderType.EVENT));
		} else {
			View view = holder.getView(ResourceIds.c6);
			setVisible(view, false);
		}
	}
}
