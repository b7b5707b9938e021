/*
 * Moves a header and/or footer view as a list scrolls. Each onScroll estimates how far the list
 * has scrolled, takes the change since the last call, adds it to a per-view offset kept within
 * bounds and applies that offset as the view's Y translation. When a view's shown state flips,
 * onPinStateChanged is called; it does nothing here, and a subclass can override it to react.
 */
package com.selbero.azimov.view;

import android.view.View;
import android.widget.AbsListView;

import java.util.HashMap;

public class ScrollPinListener implements AbsListView.OnScrollListener
{

    public enum PinMode
    {
        HEADER,
        FOOTER,
        BOTH
    }

    private PinMode mode;
    private View headerView;
    private int headerHeight;
    private View footerView;
    private int footerHeight;

    /**
     * The estimated scroll position from the previous onScroll, used to turn positions into a
     * per-call delta.
     */
    private long     lastOffset    = 0;
    private long     headerOffset  = 0;
    private long     footerOffset  = 0;
    /**
     * The constructor sets these to true, so the views count as shown at first.
     */
    private boolean  headerShown   = false;
    private boolean  footerShown   = false;

    /**
     * The first visible child's height from the previous call; a change in it resets the delta.
     */
    private int lastChildHeight = 0;

    public ScrollPinListener(PinMode mode, View headerView, int headerHeight, View footerView, int footerHeight)
    {
        new HashMap<>();
        this.mode = mode;

        switch (mode)
        {
            case HEADER:
                this.headerView = headerView;
                this.headerHeight = headerHeight;
                headerShown = true;
                break;
            case FOOTER:
                this.footerView = footerView;
                this.footerHeight = footerHeight;
                this.footerShown = true;
            case BOTH:
                this.headerView = headerView;
                this.headerHeight = headerHeight;
                headerShown = true;
                this.footerView = footerView;
                this.footerHeight = footerHeight;
                this.footerShown = true;
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // TODO this class doesn't currently do anything on the state change.
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Find the current offset;

        View child = view.getChildAt(0);

        int currentOffSet = 0;

        if(child != null) {
            int top = child.getTop();
            int firstVisibleChildHeight = child.getHeight();

            // Example: firstVisibleItem 3, child height 100 and top -40 give (3 - 1) * 100 + 40 =
            // 240.
            currentOffSet = firstVisibleItem - 1; // deduct for the first visible item not ever being entirely on the screen
            currentOffSet *= firstVisibleChildHeight < 1 ? 1 : firstVisibleChildHeight; // Lest the first visible, non-existing view make this explode
            currentOffSet += -top; // add in the top of our visible portion

            // When the first child's height differs from last time, lastOffset is set to the new
            // estimate, so this call's delta is 0 rather than a jump caused by rows of different
            // heights.
            if (lastChildHeight - firstVisibleChildHeight != 0) {
                this.lastOffset = currentOffSet;
            }

            lastChildHeight = firstVisibleChildHeight;
        }

        // Positive when the estimate went down, that is, when the list moved back toward its
        // start.
        long scroll = lastOffset-currentOffSet;

        switch(mode) {
            case HEADER:
                if(scroll < 0) {
                    headerOffset = Math.max(headerOffset+scroll, headerHeight);
                }
                else if(scroll > 0) {
                    headerOffset = Math.min(Math.max(headerOffset+scroll, headerHeight),0);
                }
                else {
                    // A zero delta in header mode returns here, which skips the lastOffset update
                    // and the shown-state check.
                    return;
                }

                headerView.setTranslationY(headerOffset);

                break;
            case FOOTER:
                if(scroll <= 0) {
                    footerOffset = Math.max(footerOffset+scroll, -footerHeight);
                }
                else {
                    footerOffset = Math.min(Math.max(footerOffset+scroll, -footerHeight),0);
                }
                // The footer offset is its translation negated: with footerHeight 120 and an
                // offset of -50, the footer moves down 50.
                footerView.setTranslationY(-footerOffset);
                break;
            case BOTH:
                if(scroll <= 0) {
                    headerOffset = Math.max(headerOffset+scroll, headerHeight);
                    footerOffset = Math.max(footerOffset+scroll, -footerHeight);
                }
                else {
                    headerOffset = Math.min(Math.max(headerOffset+scroll, headerHeight),0);
                    footerOffset = Math.min(Math.max(footerOffset+scroll, -footerHeight),0);
                }

                headerView.setTranslationY(headerOffset);
                footerView.setTranslationY(-footerOffset);

                break;
        }

        this.lastOffset = currentOffSet;

        if(mode==ScrollPinListener.PinMode.HEADER || mode==ScrollPinListener.PinMode.BOTH) {
            boolean nowShown = headerOffset>headerHeight;
            // The callback runs only when the state flips, not on every scroll.
            if(nowShown!=headerShown) {
                headerShown = nowShown;
                onPinStateChanged(ScrollPinListener.PinMode.HEADER, nowShown);
            }
        }

        if(mode==ScrollPinListener.PinMode.FOOTER || mode==ScrollPinListener.PinMode.BOTH) {
            // The footer counts as shown until it has been pushed down by its full height.
            boolean nowShown = -footerOffset<footerHeight;
            if(nowShown!=footerShown) {
                footerShown = nowShown;
                onPinStateChanged(ScrollPinListener.PinMode.FOOTER, nowShown);
            }
        }
    }

    public void onPinStateChanged(PinMode mode, boolean shown) {

    }
}
