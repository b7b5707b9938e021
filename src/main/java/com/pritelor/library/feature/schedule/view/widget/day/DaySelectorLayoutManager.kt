package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class DaySelectorLayoutManager(context: Context) :
    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {

    // Scrolls so that the item lands in the middle, measured by the width of the first child
    override fun scrollToPosition(position: Int) {

        val firstChild = getChildAt(0)

        if (firstChild != null) {
            super.scrollToPositionWithOffset(
                position,
                width / 2 - getPaddingStart() - firstChild.width / 2
            )
        } else {
            super.scrollToPosition(position)
        }
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
