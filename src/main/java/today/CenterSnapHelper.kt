/*
 * Horizontal snap helper that picks the child whose center lies nearest a target point and scrolls
 * that child onto the point. The target is startAfterPadding plus half the spacing dimension when
 * the visible width is at least that spacing, and otherwise half the visible width. For layouts
 * that cannot scroll horizontally, findSnapView returns null and the snap distance is zero.
 */
package today

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import app.schedule.R
import kotlin.math.abs

// Snaps to the child closest to a center point that is limited by the spacing dimension
class CenterSnapHelper(context: Context) : LinearSnapHelper() {

    /**
     * Read once from resources in pixels; it sets the target point, not the gap between items.
     */
    private val spacing: Int = context.resources.getDimensionPixelSize(R.dimen.spacing)
    private var orientationHelper: OrientationHelper? = null

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (layoutManager.canScrollHorizontally()) {
            return findCenterView(
                layoutManager,
                getOrientationHelper(layoutManager)
            )
        }
        return null
    }

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray {
        return if (layoutManager.canScrollHorizontally()) {
            // Only the x component is set; y stays 0.
            intArrayOf(distanceToCenter(targetView, getOrientationHelper(layoutManager)), 0)
        } else {
            intArrayOf(0, 0)
        }
    }

    private fun getOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        var orientationtHelper = orientationHelper
        // A new helper is built when none is held or when the held one belongs to a different
        // layout manager.
        if (orientationtHelper == null || orientationtHelper.layoutManager !== layoutManager) {
            orientationtHelper = OrientationHelper.createHorizontalHelper(layoutManager)
        }

        return orientationtHelper
    }

    private fun distanceToCenter(targetView: View, helper: OrientationHelper): Int {
        val childCenter = helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView) / 2
        // For example, with startAfterPadding 0, spacing 200 and totalSpace 1000, the target is
        // 100, and a child spanning 150 to 250 has center 200 and distance 100. If totalSpace were
        // 150, which is below spacing, the target would be 75 instead.
        return if (helper.totalSpace >= spacing) {
            childCenter - (helper.startAfterPadding + (spacing / 2))
        } else {
            childCenter - (helper.startAfterPadding + (helper.totalSpace / 2))
        }
    }

    private fun findCenterView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {
        val childCount = layoutManager.childCount
        // With no laid-out children there is nothing to snap to.
        if (childCount == 0)
            return null

        var closestChild: View? = null
        // Starting at the largest Int makes the first child the closest so far. The strict
        // less-than test keeps the earlier child when two are tied.
        var absDistance = Integer.MAX_VALUE
        val availableWide = helper.totalSpace >= spacing

        val center = if (availableWide)
            helper.startAfterPadding + (spacing / 2)
        else
            helper.startAfterPadding + (helper.totalSpace / 2)

        var i = 0
        while (i < childCount) {
            val child = layoutManager.getChildAt(i)
            // Children are measured from their center, as in distanceToCenter.
            val distance = helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2 - center
            // We need to get only abs value of distance
            val absDistanceTemp = abs(distance)
            /** if child is closer than previous closest, set it as closest  */
            if (absDistanceTemp < absDistance) {
                absDistance = absDistanceTemp
                closestChild = child
            }
            i++
        }
        return closestChild
    }
}
