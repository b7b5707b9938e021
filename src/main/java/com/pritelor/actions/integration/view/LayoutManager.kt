package com.pritelor.actions.integration.view

import action3.Action2
import action3.ActionType
import android.util.Size
import actions.menu.ActionViewProvider

/**
 * Used by [ActionViewRow] for measuring and laying out its action items.
 */
interface LayoutManager {
    /**
     * Orientation is not used anywhere in this interface.
     */
    enum class Orientation {
        Vertical,
        Horizontal
    }

    /**
     * The actions the manager reports as visible; the row puts them into its overflow popup.
     * Empty by default.
     */
    val visibleActions: List<Action2>
        get() = emptyList()

    /**
     * Measure the items and return the size they need. The row adds its own padding and then
     * calls [android.view.ViewGroup.resolveSizeAndState].
     */
    fun measure(
        row: ActionViewRow,
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) : Size

    /**
     * Set the actions to be laid out within the container by the manager.
     */
    fun bindActions(recycler: ActionViewProvider, actions: Map<ActionType, Action2>)

    /**
     * Layout the visible items for rendering.
     */
    fun layoutItems(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)

    /**
     * Attach a click callback so that the individual items rendered also support being clicked.
     */
    fun setActionClickListener(listener: ((Action2) -> Unit))

    /**
     * Attach the manager to the [ActionViewRow] it lays out.
     */
    fun attachTo(parent: ActionViewRow)
}
