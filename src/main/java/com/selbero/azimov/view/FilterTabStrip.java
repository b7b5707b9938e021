/*
 * Tab strip that builds its own ViewPager and DayPagerAdapter and uses them as the source of its
 * tabs. Selecting a tab looks up that position's day id and passes it to the registered
 * OnFilterChangeListener. If the position differs from the last one recorded, the strip also moves
 * the pager and refreshes the adapter.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import adapters.DayPagerAdapter;

import app.events.TabTitleViewFactory;

import app.res2.ResIdsSecond;

import app.util.TabStripStyler;

/**
 * Tab strip for selecting the filter to apply.
 */
public class FilterTabStrip extends CustomTabStrip {

    private DayPagerAdapter tabAdapter;
    /**
     * -1 marks that nothing is selected yet, so the first selection of any position, including 0,
     * counts as a change.
     */
    private int selectedPosition = -1;
    private OnFilterChangeListener filterChangeListener;

    public FilterTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    private void setUp() {
        TabStripStyler.applyDefaultStyle(this);
        // View.setMinimumHeight takes pixels, so this is 42 raw pixels, not dp.
        setMinimumHeight(42);
        setViewCreator(new TabTitleViewFactory());
        setTabPaddingLeftRight(0);
        setIndicatorHeight(0);
        setTabBackgroundStateListDrawable(ContextCompat.getDrawable(getContext(), ResIdsSecond.tabBackground));

        // The pager and adapter are created here instead of being passed in, so this strip owns
        // both of them.
        ViewPager tabPager = new ViewPager(getContext());
        tabAdapter = new DayPagerAdapter();
        tabPager.setAdapter(tabAdapter);
        setViewPager(tabPager);

        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // nothing
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // nothing
                }

                @Override
                public void onPageSelected(int position) {
                    long dayId = tabAdapter.getDayId(position);

                    // notify the listener
                    if(filterChangeListener != null) {
                        // The listener is called on every selection, including a repeat of the
                        // same position, and before the change check below.
                        filterChangeListener.onFilterChanged(dayId, position);
                    }

                    // check if we should change
                    if(position != selectedPosition) {
                        // Only a new position updates selectedPosition, moves the pager and
                        // notifies the adapter; selecting the same tab again skips all three.
                        selectedPosition = position;
                        pager.setCurrentItem(position);
                        tabAdapter.notifyDataSetChanged();
                    }
                }
            });

        // set to fill the width view
        setFillViewport(true);
        setShouldExpand(true);
    }

    public void setCurrentItem(int position) {
        // Passes the position straight to the pager with no bounds check here.
        pager.setCurrentItem(position);
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        filterChangeListener = listener;
    }

    /**
     * Listener of filter changes
     */
    public interface OnFilterChangeListener {

        void onFilterChanged(long dayId, int position);
    }
}
