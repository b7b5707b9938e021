/*
 * A ScrollView that reports scrolls and size changes to two optional listeners. ScrollViewListener
 * hears scrolls only while notifyEnabled is true, and this view's own scrollTo clears it for the
 * length of the call. ScrollAndSizeListener hears every scroll as well as each onSizeChanged. Each
 * setter holds a single listener, and a later call replaces the earlier one.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public interface ScrollAndSizeListener {
        void onScrolled(ScrollView scrollView, int x, int y, int oldx, int oldy);
        void onViewSizeChanged(int w, int h, int oldw, int oldh);
    }

    private ScrollViewListener scrollViewListener;
    private ScrollAndSizeListener changedListener;

    private boolean notifyEnabled = true;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public boolean isScrollable() {
        View mChildView = getChildAt(0);

        if (mChildView != null) {
            int childHeight = mChildView.getHeight();

            // The view can scroll only if its height is below the child's height plus vertical
            // padding. Example: height 500, child 480, padding 10 and 10 gives 500 < 500, so it is
            // not scrollable.
            return getHeight() < childHeight + getPaddingTop() + getPaddingBottom();
        }

        return false;
    }

    @Override
    public int getSolidColor() {
        // Android uses getSolidColor as the fill color when drawing fading edges; here it is a
        // fixed light grey.
        return Color.rgb(0xcc, 0xcc, 0xcc);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        if (scrollViewListener != null && notifyEnabled) {
            scrollViewListener.onScrolled(this, x, y, oldx, oldy);
        }

        if (changedListener != null) {
            changedListener.onScrolled(this, x, y, oldx, oldy);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (changedListener != null) {
            changedListener.onViewSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // programmatic scrolls are not reported to the scroll view listener
        notifyEnabled = false;
        // notifyEnabled is false only during this call, so scroll callbacks raised inside it skip
        // scrollViewListener while changedListener still receives them.
        super.scrollTo(x, y);
        notifyEnabled = true;
    }

    public void setOnChangedListener(ScrollAndSizeListener changedListener) {
        this.changedListener = changedListener;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
