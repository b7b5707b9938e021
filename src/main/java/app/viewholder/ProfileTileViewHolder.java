package app.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.model.ResourceHelper;

import app.ui.details.RowStyle;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

import app.util.AppLog;
import app.util.AppUtil;

/**
 * shows the profile tile
 */
public class ProfileTileViewHolder extends RecyclerView.ViewHolder {

    public static final int LAYOUT_ID = LayoutRes.profileTileItem;

    // the title of the tile
    private final TextView titleView;

    // the icon view
    private final ImageView iconView;

    // parent source
    private final FragmentActivity host;

    /**
     * constructor
     */
    public ProfileTileViewHolder(FragmentActivity activity, View parent) {
        super(parent);

        // host
        host = activity;

        // title
        titleView = (TextView) parent.findViewById(ResourceIds.tileTitle);

        // the icon
        iconView = (ImageView) parent.findViewById(ResourceIds.tileIcon);
    }

    // BIND ---------------------------------------------
    /**
     * bind data
     */
    public void bind(RowStyle s) {
        // min height
        itemView.setMinimumHeight(AppUtil.dpToPx(s.getHeight()));

        // background
        ResourceHelper.setBackground(itemView, s.getBackground());

        // get click listener
        View.OnClickListener ocl = s.getClickListener(this.host);
        // The listener is taken a second time here, so ocl and the listener actually set come from
        // separate calls.
        itemView.setOnClickListener(s.getClickListener(this.host));

        // not clickable without a listener
        if (ocl == null) {
            // Turns off the clickable state that setOnClickListener leaves on, so a row without a
            // listener gives no touch feedback.
            itemView.setClickable(false);
        }

        // title
        titleView.setText(s.getTitle());

        // title color
        titleView.setTextColor(s.getTitleColor());

        // icon res
        int ires = s.getIconRes();

        // icon
        Drawable d = s.getIcon();
        // A drawable takes priority over the resource id. With neither, the icon is hidden; it is
        // made visible first, so a reused holder shows the new row's icon.
        iconView.setVisibility(View.VISIBLE);
        if (d != null) {
            // set icon view
            try {
                iconView.setImageDrawable(d);
            } catch (Exception e) {
                AppLog.errorWithThrowable("ProfileTileViewHolder", "Weird image view error", e);
            }
        } else if (ires != 0) {
            // set icon view
            try {
                iconView.setImageResource(ires);
            } catch (Exception e) {
                AppLog.errorWithThrowable("ProfileTileViewHolder", "Weird image view error", e);
            }
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * unbind view
     */
    public void unbind() {
        // no click
        itemView.setOnClickListener(null);

        // not clickable
        itemView.setClickable(false);
    }
}
