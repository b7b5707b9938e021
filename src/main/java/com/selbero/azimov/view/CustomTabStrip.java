/*
 * Supplies a PagerSlidingTabStrip with tab views built by an injected PagerItemFactory, which must
 * be set through setViewCreator before any tab is created.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.events.PagerItemFactory;

/**
 * Tab strip factory to create items for the tabs
 */
public class CustomTabStrip extends PagerSlidingTabStrip {

    private PagerItemFactory viewCreator;

    public CustomTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTab(int position) {
        // Hands the factory the tab position, this strip as the host view and the attached pager's
        // adapter, and uses whatever view it returns as the tab.
        return viewCreator.createView(position, this, pager.getAdapter());
    }

    public void setViewCreator(PagerItemFactory viewCreator) {
        this.viewCreator = viewCreator;
    }
}
