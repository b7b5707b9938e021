/*
 * Event cursor rows for registration-required listings. Condensed time is switched on at
 * construction. The top-right binding either defers to the parent or hides both the top-right text
 * and the image views.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.res2.ResourceIds;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.ViewCache;

public class RegistrationAwareAdapter extends EventCursorAdapter {
	public RegistrationAwareAdapter(FragmentActivity host, Cursor cursor, View.OnClickListener clickListener) {
		super(host, cursor, clickListener);
		setCondensedTime(true);
	}

	/**
	 * The theme integer defaults to 0, which keeps the parent's binding; any nonzero value hides
	 * both views instead.
	 */
	@Override
	protected void bindTopRightImage(ViewCache holder, int position, Context context, Event event) {
		// get flag for hiding top right
		int hideTopRight = ThemeResources.getIntValue("registration_required_hide_top_right_image", 0);

		// if not hiding top right
		if(hideTopRight == 0) {
			// defer
			super.bindTopRightImage(holder, position, context, event);
		} else {
			// retrieve views
			TextView textView = (TextView) holder.getView(ResourceIds.W0);
			ImageView imageView = (ImageView) holder.getView(ResourceIds.A2);
			// hide views
			setVisible(textView, false);
			setVisible(imageView, false);
		}
	}
}
