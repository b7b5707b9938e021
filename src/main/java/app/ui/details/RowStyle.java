package app.ui.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Visibility and subtitle take a Context, so they may depend on resources; title does not.
 */
public interface RowStyle {
    boolean isVisible(Context context);

    String getSubtitle(Context context);

    void setSubtitle(String subtitle);

    String getTitle();

    int getColor();

    void setColor(int color);

    Drawable getBackground();

    void setIconRes(int iconRes);

    int getIconRes();

    Drawable getIcon();

    int getPadding();

    /**
     * The click listener is built per activity instead of being stored.
     */
    View.OnClickListener getClickListener(FragmentActivity activity);

    void setLabel(String label);

    int getTextSize();

    void setTextSize(int textSize);

    void setSelected(boolean selected);

    boolean isSelected();
}
