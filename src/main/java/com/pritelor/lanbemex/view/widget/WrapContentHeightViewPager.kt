/*
 * Gives the pager the height of its tallest child, instead of the height its parent offers.
 */
package com.pritelor.lanbemex.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class WrapContentHeightViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxHeight = 0
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val childHeight = getChildAt(i).apply {
                    // An `UNSPECIFIED` height lets each child report its natural height.
                    measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                }.measuredHeight
                if (childHeight > maxHeight) {
                    maxHeight = childHeight
                }
            }
        }
        // Fixes the height to the tallest child: children of 200 and 350 px give 350 px, and no
        // children give 0.
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY)
        )
    }
}
