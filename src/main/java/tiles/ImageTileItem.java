package tiles;

import android.graphics.drawable.Drawable;

import app.ui.details.RowStyle;

/**
 * A profile tile shown as an image with its title below.
 */
public interface ImageTileItem extends RowStyle {
    Drawable getImage();
}
