package app.ui.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Display settings for one row or tile: title and title color, icon and background, height and
 * column span, a thumbnail, login need and image-tile flag, plus a click listener built per
 * activity. Availability and subtitle depend on the context passed in.
 */
public interface RowStyle {
    boolean isAvailable(Context context);

    String getSubtitle(Context context);

    void setThumbnail(String thumbnail);

    String getTitle();

    int getTitleColor();

    void setTitleColor(int color);

    Drawable getIcon();

    void setHeight(int height);

    int getHeight();

    Drawable getBackground();

    int getIconRes();

    View.OnClickListener getClickListener(FragmentActivity activity);

    void setBackground(String background);

    int getColumnSpan();

    void setColumnSpan(int columnSpan);

    void setNeedsLogin(boolean needsLogin);

    boolean isImageTile();
}
