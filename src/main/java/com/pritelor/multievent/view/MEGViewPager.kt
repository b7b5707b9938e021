/*
 * A ViewPager whose swipe paging can be turned off while the app runs, through one flag.
 */
package com.pritelor.multievent.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class MEGViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    /**
     * When false, both touch overrides return false without reaching the pager's own handling.
     */
    var canScroll = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return canScroll && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return canScroll && super.onTouchEvent(ev)
    }
}
