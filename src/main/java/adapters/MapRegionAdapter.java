/*
 * Binds map region cursor rows into list rows showing the name, an optional subtitle and a
 * checkmark for the selected region, with the thumbnail always hidden. Each bound row gets its own
 * click listener. That listener broadcasts a refresh intent carrying the region serial and
 * deep-map details, then forwards the click to the adapter's own listener.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res2.LayoutRes;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.util.AppLog;

import com.selbero.azimov.model.MapRegion;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MapRegionAdapter extends RowAdapter {

    public MapRegionAdapter(Context context, Cursor cursor, View.OnClickListener clickListener) {
        super(context, cursor, clickListener);
    }

    /**
     * The listener captures this row's serial and deep-map values, so bindView builds a fresh one
     * on every bind rather than sharing one across recycled views. The broadcast is sent before
     * the adapter listener runs.
     */
    private View.OnClickListener createRegionClickListener(Context context, long serial, boolean isTelroLin, String telroLinCenter) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View View) {
                // Delivered through LocalBroadcastManager; the extra keys must match what the receiver
                // reads.
                Intent intent = new Intent("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT");
                intent.putExtra("EXTRA_MAP_REGION_SERIAL", serial);
                intent.putExtra("extra_is_deep_map", isTelroLin);
                intent.putExtra("extra_deep_map_center", telroLinCenter);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                MapRegionAdapter.this.clickListener.onClick(View);
            }
        };
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

		// map region serial
		long serial = cursor.getLong(MapRegion.MAP_REGION_COLUMNS.indexOfName("_id"));
        boolean telroLin = false;
        String telroLinCenter = "";
        // The deep-map columns are optional. If the flag column is missing, telroLin stays false
        // and the centre stays empty. If only the centre column is missing, the flag already read
        // is kept and the centre stays empty. Either missing column throws, and the error is
        // logged.
        try {
            int telroLinColumnIndex = cursor.getColumnIndexOrThrow("is_deep_map");
            // The deep-map flag is read at any valid column index, including 0.
            if (telroLinColumnIndex >= 0) {
                telroLin = cursor.getInt(telroLinColumnIndex) == 1;
                int centreColumnIndex = cursor.getColumnIndexOrThrow("deep_map_centre_id");
                if (centreColumnIndex >= 0)
                    telroLinCenter = cursor.getString(centreColumnIndex);
            }
        } catch (Exception e) {
            AppLog.verbose("MapRegionAdapter", "Error in bindView");

        }


		// hide the imageView
		View image = view.findViewById(ResourceIds.thumbnail);
		image.setVisibility(View.GONE);

		// map region name
		String name = cursor.getString(MapRegion.MAP_REGION_COLUMNS.indexOfName("map_region.name"));
		TextView textView = (TextView) view.findViewById(ResourceIds.title);
		textView.setText(name);

		// subtitle
		String subtitle = cursor.getString(MapRegion.MAP_REGION_COLUMNS.indexOfName("map_region.subtitle"));
		TextView subtitleTextView = (TextView) view.findViewById(ResourceIds.subtitle);
		if (!TextUtils.isEmpty(subtitle)) {
			subtitleTextView.setText(subtitle);
			subtitleTextView.setVisibility(View.VISIBLE);
		} else {
			subtitleTextView.setVisibility(View.GONE);
		}

		// selected
		ImageView selectedImageView = (ImageView) view.findViewById(ResourceIds.selectedIcon);
		// The checkmark shows only on the row whose serial equals MapRegion's selected serial. It
		// is hidden on every other row so recycled views drop it.
		if (serial == MapRegion.getSelectedSerial()) {
			selectedImageView.setVisibility(View.VISIBLE);
            selectedImageView.setImageResource(ResIdsSecond.checkmark);
		} else {
			selectedImageView.setVisibility(View.GONE);
		}

		// set click listener
		view.setOnClickListener(createRegionClickListener(context, serial, telroLin, telroLinCenter));
	}

    @Override
    protected int getLayoutId(Cursor cursor) {
        return LayoutRes.mapRegionRow;
    }
}
