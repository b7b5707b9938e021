package app.carousel

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSmoothScroller
import kotlin.math.sign

/**
 * Snaps a long smooth scroll: the first step jumps close to the target and the rest of the scroll
 * is animated. itemSpan is returned for every position.
 */
internal open class SnapLayoutManager(context: Context, protected open val initialOffset: Int = 0, position: Int = 0, protected open val snapOffset: Int = 8, protected open val itemSpan: Int = 200) : LinearSmoothScroller(context) {

    protected open var pendingSnap: Boolean = false

    protected open var firstVisiblePosition = 0

    init {
        // pendingSnap is set after setTargetPosition so the first updateActionForInterimTarget call can snap.
        targetPosition = position
        pendingSnap = true
    }

    override fun getHorizontalSnapPreference(): Int {
        return if (initialOffset == 0) super.getHorizontalSnapPreference() else initialOffset
    }

    override fun updateActionForInterimTarget(state: RecyclerView.SmoothScroller.Action?) {

        // On the first step, jump to within snapOffset items of the target when it is further away
        if (pendingSnap) {
            pendingSnap = false

            // The sign of offset gives the jump's direction. For example, targetPosition = 50,
            // firstVisiblePosition = 10 and snapOffset = 8 jump to 42, which leaves 8 items to
            // animate.
            val offset = targetPosition - firstVisiblePosition
            // A target within snapOffset items skips the jump and scrolls normally.
            if (Math.abs(targetPosition - firstVisiblePosition) > snapOffset) {
                state?.jumpTo(targetPosition - snapOffset * offset.sign)
                // Returning here skips super.updateActionForInterimTarget for this step only, because pendingSnap is already
                // cleared.
                return
            }
        }

        super.updateActionForInterimTarget(state)
    }

    override fun onStart() {
        val layoutManager = this.layoutManager

        if (layoutManager is LinearLayoutManager) {
            // Recorded before super.onStart() so the first updateActionForInterimTarget call can measure the distance from the
            // current first visible item.
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        }

        super.onStart()
    }

    override fun calculateTimeForScrolling(position: Int): Int {
        return itemSpan
    }

    override fun getVerticalSnapPreference(): Int {
        return if (initialOffset == 0) super.getVerticalSnapPreference() else initialOffset
    }

    companion object

}
