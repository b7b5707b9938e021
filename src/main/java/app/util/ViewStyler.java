package app.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.res2.ResIdsFirst;
import app.res2.ResourceIds;

import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;

/**
 * Style a view from a theme. If there is a View in the parent ViewGroup (the group passed to this
 * Styler) with `ResourceIds.J4`, then it will be styled as well.
 */
public class ViewStyler {

    /**
     * Searches the parent's whole subtree, which also includes groupView and its children, and
     * returns the first view with ResourceIds.J4.
     */
    private static View findParentViewById(final ViewGroup groupView) {
        if (groupView != null) {
            ViewParent parent = groupView.getParent();
            if (parent instanceof ViewGroup) {
                return ((ViewGroup) parent).findViewById(ResourceIds.J4);
            }
        }

        return null;
    }

    /**
     * @param groupView the ViewGroup to apply styles to.
     */
    public static void applyStyles(final ViewGroup groupView) {

        // apply theme to parent view (if found)
        View parent = findParentViewById(groupView);
        if (parent != null) {

            Drawable drawable = ThemeResources.DrawableBuilder
                    .forResource(ResIdsFirst.resIdLowerN1)
                    .build();

            ResourceHelper.setBackground(parent, drawable);
        }

        // apply theme to the given view
        Drawable drawable = ThemeResources.DrawableBuilder
                .forResource(ResIdsFirst.resIdLowerL1)
                .build();

        // Applied after the parent styling; groupView must be non-null here even though
        // findParentViewById tolerates null.
        ResourceHelper.setBackground(groupView, drawable);
    }
}
