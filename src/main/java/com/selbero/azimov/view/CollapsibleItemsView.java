/*
 * Shows a window of items from a ViewProvider, with a toggle row that expands it to the full list
 * and collapses it again. populate adds up to threshold items starting at startIndex, separating
 * them with dividers from viewCreator.getView(). Only if totalCount exceeds the threshold does it
 * append one more divider and the inflated toggle, which stays the last child. Expanding inserts
 * the items before startIndex at the front and the items after the window just before the toggle,
 * each followed by a divider; collapsing removes the same number of children from those two
 * places. setViewCreator must be called before populate.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;

import app.ui.details.ViewProvider;

import app.config.AppConfig;

import app.res2.DrawableRes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;

import app.controller.DialogProvider;

public class CollapsibleItemsView extends LinearLayout {

    private ViewProvider viewCreator;

    private int itemCount;
    private int totalCount;

    private boolean expanded = false;
    /** Set while a big list's delayed expand has not added its items yet. */
    private boolean addPending = false;
    /**
     * Read once when the view is constructed; later config changes do not affect this instance.
     */
    private final int threshold = AppConfig.getListShowMoreThreshold();
    private TextView label;
    private ImageView icon;


    public CollapsibleItemsView(Context context) {
        super(context);
    }

    private void collapse() {
        label.setText(StringRes.showMore);
        icon.setImageResource(DrawableRes.expandIcon);

        // remove
        for (int i = 0; i < itemCount; i++) {
            removeViewAt(0);
            removeViewAt(0);
        }
        // getChildCount() - 2 is the child just above the toggle, so each pass removes one item
        // and one divider added after the window, leaving the toggle last.
        for (int i = itemCount + threshold; i < totalCount; i++) {
            removeViewAt(getChildCount() - 2);
            removeViewAt(getChildCount() - 2);
        }
    }

    private void expand() {
        label.setText(StringRes.showLess);
        icon.setImageResource(DrawableRes.collapseIcon);

        // big lists are added after a short delay
        boolean bigList = totalCount > 30;
        // The returned fragment is dismissed in addItems once the delayed items are in place.
        final DialogFragment fragmentManager = bigList ? DialogProvider.getFragmentManager() : null;
        final boolean delay = bigList;
        Runnable add = () -> addItems(delay, fragmentManager);
        if (bigList) {
            // addPending makes toggle ignore taps until the posted runnable has run.
            addPending = true;
            postDelayed(add, 500);
        }
        else {
            add.run();
        }
    }

    private void addItems(final boolean delay, final DialogFragment fragmentManager) {
        addPending = false;
        // add before label
        for (int i = 0; i < itemCount; i++) {
            View v = viewCreator.createView(i, this);
            // Item i goes to child index 2i and its divider to 2i + 1. Example: itemCount 2 places
            // item0, divider, item1, divider ahead of the existing window.
            addView(v, i * 2);
            addView(viewCreator.getView(), i * 2 + 1);
        }
        // add after label
        for (int i = itemCount + threshold; i < totalCount; i++) {
            // Inserting at getChildCount() - 1 keeps the toggle last, so each item and then its
            // divider land just before it, in index order.
            addView(viewCreator.createView(i, this), getChildCount() - 1);
            addView(viewCreator.getView(), getChildCount() - 1);
        }

        if (delay && fragmentManager != null) {
            fragmentManager.dismiss();
        }
    }

    private void onToggleClick(View view) {
        toggle();
    }

    public void populate(int startIndex, int totalCount1) {
        // Existing children are not removed, so calling populate again appends a second window and
        // toggle.
        expanded = false;

        this.itemCount = startIndex;
        totalCount = totalCount1;

        // populate with initial items
        for (int i = 0; i < Math.min(threshold, totalCount); i++) {
            addView(viewCreator.createView(startIndex + i, this));
            if (i < Math.min(threshold, totalCount) - 1) {
                addView(viewCreator.getView());
            }
        }

        // add show more toggle
        if (totalCount > threshold) {
            // add divider
            addView(viewCreator.getView());

            View view = LayoutInflater.from(getContext()).inflate(LayoutRes.showMoreToggle, this, false);
            label = view.findViewById(ResourceIds.toggleLabel);
            icon = view.findViewById(ResourceIds.toggleIcon);

            addView(view);

            view.setOnClickListener((this)::onToggleClick);
            ResourceHelper.setBackground(view, ThemeResources.getDrawableById(Controller.getInstance(), DrawableRes.toggleBackground));
        }
    }

    public int getThreshold() {
        return threshold;
    }

    public void toggle() {
        // A tap before a delayed expand has added its items is let go, so collapse removes only
        // items that were added.
        if (addPending) {
            return;
        }
        if (!expanded) {
            expand();
        }
        else {
            collapse();
        }

        // The flag flips even when a big list's items are still pending, so the next tap that is
        // let through collapses.
        expanded = !expanded;
    }

    public void setViewCreator(ViewProvider viewCreator) {
        this.viewCreator = viewCreator;
    }
}
