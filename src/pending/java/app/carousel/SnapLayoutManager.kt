package app.carousel

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.o_2
import kotlin.math.sign

/**
 * Snaps a long smooth scroll: the first step jumps close to the target and the rest of the scroll
 * is animated. itemSpan is returned for every position.
 */
internal open class SnapLayoutManager(context: Context, protected open val initialOffset: Int = 0, position: Int = 0, protected open val snapOffset: Int = 8, protected open val itemSpan: Int = 200) : o_2(context) {

    protected open var pendingSnap: Boolean = false

    protected open var firstVisiblePosition = 0

    init {
        // pendingSnap is set after p(position) so the first C call can snap.
        p(position)
        pendingSnap = true
    }

    override fun B(): Int {
        return if (initialOffset == 0) super.B() else initialOffset
    }

    override fun C(state: RecyclerView.a0_2.a_2?) {

        // On the first step, jump to within snapOffset items of the target when it is further away
        if (pendingSnap) {
            pendingSnap = false

            // The sign of offset gives the jump's direction. For example, f() = 50,
            // firstVisiblePosition = 10 and snapOffset = 8 jump to 42, which leaves 8 items to
            // animate.
            val offset = f() - firstVisiblePosition
            // A target within snapOffset items skips the jump and scrolls normally.
            if (Math.abs(f() - firstVisiblePosition) > snapOffset) {
                state?.b(f() - snapOffset * offset.sign)
                // Returning here skips super.C for this step only, because pendingSnap is already
                // cleared.
                return
            }
        }

        super.C(state)
    }

    override fun m() {
        val layoutManager = e()

        if (layoutManager is LinearLayoutManager) {
            // Recorded before super.m() so the first C call can measure the distance from the
            // current first visible item.
            firstVisiblePosition = layoutManager.b2()
        }

        super.m()
    }

    override fun w(position: Int): Int {
        return itemSpan
    }

    override fun z(): Int {
        return if (initialOffset == 0) super.z() else initialOffset
    }

    companion object

}
