package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import app.carousel.SnapLayoutManager

/**
 * Smooth scroller that brings the target item to the center of the list.
 */
internal open class CenterSmoothScroller(
    context: Context,
    targetPosition: Int,
    override val snapOffset: Int = 8,
    override val itemSpan: Int = 200
) : SnapLayoutManager(context, position = targetPosition) {

    /**
     * Returns the distance that moves the child's center onto the container's center.
     */
    override fun calculateDtToFit(
        childStart: Int,
        childEnd: Int,
        containerStart: Int,
        containerEnd: Int,
        snapPreference: Int
    ): Int {
        val containerCenter = containerStart + (containerEnd - containerStart) / 2
        val childCenter = childStart + (childEnd - childStart) / 2
        return containerCenter - childCenter
    }
}
