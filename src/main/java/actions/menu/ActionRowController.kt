/*
 * Implements a LayoutManager that places action views in a single line with no overflow. attachTo
 * must be called first: until it sets the row, bindActions and layoutItems return without doing
 * anything. bindActions rebuilds the row's children from the action map. measure sums the child
 * sizes along the orientation and takes the largest across it, and layoutItems stacks the children
 * in that same order from the padding corner.
 */
package actions.menu

import action3.Action2
import action3.ActionStyle
import action3.ActionType
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.pritelor.actions.integration.view.ActionViewRow
import com.pritelor.actions.integration.view.LayoutManager

/**
 * Lays out every bound action in one [style], one after another along [orientation] (the overflow
 * popup's vertical list). Nothing is moved to an overflow, so it reports no visible actions.
 */
class ActionRowController(
    private val style: ActionStyle = ActionStyle.Small,
    private val orientation: LayoutManager.Orientation = LayoutManager.Orientation.Horizontal,
) : LayoutManager {
    /**
     * Set only by attachTo; measure works on the row it is passed instead.
     */
    private var row: ActionViewRow? = null
    /**
     * Starts as a no-op, so clicks are dropped until setActionClickListener runs. The field is
     * read at click time, so a later listener also reaches views that are already bound.
     */
    private var onActionClick: (Action2) -> Unit = {}
    private val vertical get() = orientation == LayoutManager.Orientation.Vertical

    /**
     * Example, horizontal: children of 40x20 and 60x30 give 100x30, while vertical gives 60x50.
     * Padding is taken off the children's specs but is not added to the returned size.
     */
    override fun measure(row: ActionViewRow, widthMeasureSpec: Int, heightMeasureSpec: Int): Size {
        var width = 0
        var height = 0
        for (i in 0 until row.childCount) {
            val child = row.getChildAt(i)
            if (child.visibility == View.GONE) continue
            child.measure(
                ViewGroup.getChildMeasureSpec(widthMeasureSpec, row.paddingLeft + row.paddingRight, child.layoutParams.width),
                ViewGroup.getChildMeasureSpec(heightMeasureSpec, row.paddingTop + row.paddingBottom, child.layoutParams.height)
            )
            if (vertical) {
                width = maxOf(width, child.measuredWidth)
                height += child.measuredHeight
            } else {
                width += child.measuredWidth
                height = maxOf(height, child.measuredHeight)
            }
        }
        return Size(width, height)
    }

    override fun bindActions(recycler: ActionViewProvider, actions: Map<ActionType, Action2>) {
        val row = row ?: return
        // Clears the old views first, so each bind replaces the whole row in the map's iteration
        // order.
        row.removeAllViews()
        actions.values.forEach { action ->
            val view = recycler.obtainActionView(style, action)
            view.setActionOnClickListener { onActionClick(it) }
            row.addView(view, if (vertical) ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT) else ViewGroup.LayoutParams(WRAP_CONTENT, MATCH_PARENT))
        }
    }

    override fun layoutItems(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val row = row ?: return
        var x = row.paddingLeft
        var y = row.paddingTop
        for (i in 0 until row.childCount) {
            val child = row.getChildAt(i)
            if (child.visibility == View.GONE) continue
            // The row bounds passed in are not used; positions come only from the padding and each
            // child's measured size, so measure must have run first.
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            if (vertical) y += child.measuredHeight else x += child.measuredWidth
        }
    }

    override fun setActionClickListener(listener: (Action2) -> Unit) {
        onActionClick = listener
    }

    override fun attachTo(parent: ActionViewRow) {
        row = parent
    }
}
