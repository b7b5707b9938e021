/*
 * ListView whose scrolling can be switched off and which tells one optional listener about each
 * scroll-offset change. With scrolling off, it never intercepts touches meant for children and
 * swallows move events on itself, while down and up events still reach the base class.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class AzimovListView extends ListView {

    private OnScrollChangedListener scrollChangedListener;
    private boolean scrollEnabled;

    public AzimovListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves a drag with the touched child instead of the list taking it over.
        if (!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is disabled, drag movements are consumed without moving the list.
        if (!scrollEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Called after the base class has handled the change; the listener receives no offsets.
        if (null != scrollChangedListener) {
            scrollChangedListener.onScrolled();
        }
    }


    /* Setters and interfaces */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    /**
     * Read on each touch event, so it takes effect on the next one; the constructor starts it at
     * true.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /* Custom listener interface */
    public interface OnScrollChangedListener {
        void onScrolled();
    }
}
