/*
 * Gives every item the same horizontal inset of spacing pixels on left and right; spacing is a var
 * so DayCenterLayoutListener can rewrite it after layout.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class DayItemDecoration(
    var spacing: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = spacing
        outRect.left = spacing
    }
}
