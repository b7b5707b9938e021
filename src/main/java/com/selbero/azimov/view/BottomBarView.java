/*
 * Bottom bar that inflates a container for item views plus a divider, lets callers add, clear or
 * remove items by tag, and styles both parts with themed drawables. Its setVisibility acts only on
 * the container and divider.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;

import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;

public class BottomBarView extends RelativeLayout {
    private LinearLayout container;
    private View divider;


    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this view, so the lookups search the newly
        // inflated children.
        View rootView = LayoutInflater.from(getContext())
                .inflate(LayoutRes.bottom_bar_view, this, true);

        container = (LinearLayout) rootView.findViewById(ResourceIds.bottom_bar_container);
        divider = rootView.findViewById(ResourceIds.bottom_bar_divider);
    }

    public void addItemView(View view, LinearLayout.LayoutParams params) {
        container.addView(view, params);
    }

    public void removeAllItems() {
        container.removeAllViews();
    }

    /**
     * Tags are compared with equals; an unknown tag returns with no change.
     */
    public void removeItemByTag(Object tag) {
        View layout = container.findViewWithTag(tag);
        if (null == layout) {
            return;
        }

        container.removeView(layout);
    }

    public void applyThemeDrawables() {
        Drawable background = ThemeResources.DrawableBuilder
                .forResource(ResIdsFirst.bottom_bar_divider)
                .build();

        ResourceHelper.setBackground(divider, background);

        background = ThemeResources.DrawableBuilder
                .forResource(ResIdsFirst.bottom_bar_background)
                .build();

        ResourceHelper.setBackground(container, background);
    }

    /**
     * Shows both parts only when VISIBLE is requested and at least one item exists, and otherwise
     * sets both GONE; super is not called. Items added afterwards stay hidden, so add items before
     * requesting VISIBLE.
     */
    @Override
    public void setVisibility(int visibility) {
        if ((visibility == View.VISIBLE) && (container.getChildCount() > 0)) {
            container.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }
}
