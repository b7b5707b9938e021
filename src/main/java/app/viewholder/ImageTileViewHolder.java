/*
 * Binds a profile tile that adds an image and a subtitle line to the base tile binding. bind()
 * casts the row to ImageTileItem, so only such rows may be passed. It recolors the image's
 * GradientDrawable background from the theme and stores the item, which refreshTitle() reads and
 * unbind() clears.
 */
package app.viewholder;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ThemeResources;

import app.ui.details.RowStyle;

import res.ColorRes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;

import tiles.ImageTileItem;

/**
 * shows a tile with image
 */
public class ImageTileViewHolder extends ProfileTileViewHolder {

    public static final int IMAGE_LAYOUT_ID = LayoutRes.imageTileItem;

    // title
    private final TextView title;

    // the image
    private final ImageView image;

    // the item
    private ImageTileItem item;

    public ImageTileViewHolder(FragmentActivity fragment, View parent) {
        super(fragment, parent);

        // title
        this.title = parent.findViewById(ResourceIds.imageTileTitle);

        // image
        this.image = parent.findViewById(ResourceIds.imageTileImage);
    }

    @Override
    public void bind(RowStyle s) {
        // Runs first, so height, background, click listener and icon are set before the image
        // views are filled.
        super.bind(s);

        // store the item
        this.item = (ImageTileItem) s;

        // set image
        this.image.setImageDrawable(this.item.getImage());

        // get the background
        Drawable bg = this.image.getBackground();
        // Only a GradientDrawable background is recolored; any other background keeps its own
        // look.
        if(bg instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable)bg;
            gd.setColor(ThemeResources.getColorRes(Controller.getAppContext(), ColorRes.imageTileBackground));
        }

        // refresh title
        this.refreshTitle();
    }

    @Override
    public void unbind() {
        super.unbind();
        // With the item cleared, refreshTitle() does nothing until the next bind.
        this.item = null;
    }

    /**
     * refresh title text and color
     */
    public void refreshTitle() {
        // no item bound
        if(this.item == null) {
            return;
        }

        // The item's subtitle, not its title, fills this view. Text and color are read again on
        // each call, so calling refreshTitle() again updates the tile without a rebind.
        this.title.setText(item.getSubtitle(Controller.getAppContext()));
        this.title.setTextColor(ThemeResources.getColorRes(Controller.getAppContext(), ColorRes.imageTileTitle));
    }
}
