/*
 * Once the day strip has laid out with a nonzero scroll range, an adapter and a DayItemDecoration
 * as its first decoration, recomputes that decoration's spacing so the items spread across the
 * list's inner width, then unregisters itself so this runs only once.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.view.ViewTreeObserver

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.max

open class DayCenterLayoutListener(
    protected open val recyclerView: RecyclerView
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val scrollRange = recyclerView.computeHorizontalScrollRange()
        val adapter = recyclerView.adapter
        val decoration = (if (recyclerView.itemDecorationCount > 0) {
            recyclerView.getItemDecorationAt(0)
        } else {
            null
        }) as DayItemDecoration?
        if (scrollRange > 0 && adapter != null && decoration != null) {
            val padding = recyclerView.measuredWidth - recyclerView.paddingStart - recyclerView.paddingEnd
            val diff = padding - scrollRange
            val itemWidth = diff / adapter.itemCount
            // Free width per item is added to both existing sides and halved: inner width 1000,
            // range 700, 5 items and spacing 10 give 60 per item and (60+20)/2=40; negative
            // results clamp to 0, which leaves scrolling enabled.
            val centeredSpacing = max((itemWidth + (decoration.spacing * 2)) / 2, 0)
            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            (recyclerView as? DaySelector)?.canScroll = centeredSpacing == 0
            if (decoration.spacing != centeredSpacing) {
                decoration.spacing = centeredSpacing
                recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }
}
