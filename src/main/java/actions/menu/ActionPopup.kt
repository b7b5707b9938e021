/*
 * Shows actions in a PopupWindow dropped down from an anchor view, laying them out in an
 * ActionViewRow with a vertical Small-style layout manager. The row provider, click callback,
 * popup width and padding are copied from the parent row when this object is constructed.
 * setAnchor stores the anchor and calls show, which lazily creates the content row, measures it
 * against the height available at the anchor, and then either shows the window or updates it if it
 * is already showing. setActions does nothing until that row exists, so setAnchor must come first,
 * and dismiss drops the row so the cycle starts over.
 */
package actions.menu

import action3.Action2
import action3.ActionStyle
import action3.ActionType
import app.res2.ThemeAttrs
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.pritelor.actions.integration.view.ActionViewRow
import com.pritelor.actions.integration.view.LayoutManager

/**
 * A dropdown popup that displays actions in a vertical [ActionViewRow].
 *
 * It uses a standard [android.widget.PopupWindow] to do the actual popup.
 */
class ActionPopup(private val context: Context, parent: ActionViewRow) {
    /**
     * ThemeAttrs.POPUP_STYLE is passed as the default style attribute, so the window background
     * (and its padding, read during measuring) comes from the theme.
     */
    private val popupWindow = PopupWindow(context, null, ThemeAttrs.POPUP_STYLE, 0)

    private val recycler: ActionViewProvider? = parent.recycler
    private val onActionClick: ((Action2) -> Unit)? = parent.actionOnClick
    private val popupWidth: Int = parent.styleable.popupStyle.width.toInt()
    private val rowPadding = parent.styleable.popupStyle.padding.toInt()
    /**
     * Inner row width is the popup width minus padding on both sides. For example, 300 and 12 give
     * 276, while 20 and 12 give -4, which becomes MATCH_PARENT.
     */
    private val rowWidth = if (popupWidth >= 0) {
        if (popupWidth - (rowPadding * 2) <= 0) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            popupWidth - (rowPadding * 2)
        }
    } else {
        // Negative widths, such as the MATCH_PARENT (-1) and WRAP_CONTENT (-2) constants, pass
        // through unchanged.
        popupWidth
    }

    private var verticalOffset: Int = 0
    private var horizontalOffset: Int = 0
    private var anchorView: View? = null
    private var actionRow: ActionViewRow? = null

    /**
     * Serves as a scratch rect for two things: the background's padding, and the visible display
     * frame on releases before N.
     */
    private val backgroundPadding: Rect = Rect()

    init {
        // With INPUT_METHOD_NEEDED, getMaxAvailableHeight does not ignore bottom decorations.
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
    }

    private fun measureContentHeight(anchor: View): Int {
        // The row is created on the first measure and installed as the window content. After
        // dismiss it is null again, so the next show builds a fresh one.
        val actionRow = actionRow ?: createActionRow(context).also {
            it.recycler = recycler
            it.actionOnClick = onActionClick
            it.isFocusable = true
            it.isFocusableInTouchMode = true
            popupWindow.contentView = it
            this.actionRow = it
        }

        // Measure the content.
        backgroundPadding.setEmpty()
        var otherPadding = 0
        val background = popupWindow.background
        if (background != null) {
            background.getPadding(backgroundPadding)
            otherPadding = backgroundPadding.bottom + backgroundPadding.top
            // This offset feeds getMaxAvailableHeight just below; show replaces it with its own
            // value once measuring returns.
            verticalOffset = -backgroundPadding.top
        }
        val maxHeight = getMaxAvailableHeight(anchor)

        // A negative popup width (MATCH_PARENT or WRAP_CONTENT) measures against the full display
        // width. WRAP_CONTENT treats that width as an upper bound; every other value is exact.
        val outerWidth = if (popupWidth >= 0) popupWidth else context.resources.displayMetrics.widthPixels
        val widthMode = if (popupWidth == ViewGroup.LayoutParams.WRAP_CONTENT) View.MeasureSpec.AT_MOST else View.MeasureSpec.EXACTLY
        val contentHeight = measureRowHeight(
            View.MeasureSpec.makeMeasureSpec(outerWidth, widthMode),
            maxHeight
        )

        if (contentHeight > 0) {
            // Add padding only if the list has items in it, that way an
            // empty popup will have no extra padding.
            otherPadding += actionRow.paddingTop + actionRow.paddingBottom
        }
        // The result is capped at the available height. For example, content 500 plus padding 40
        // against a maximum of 480 gives 480.
        return (contentHeight + otherPadding).coerceAtMost(maxHeight)
    }

    private fun createActionRow(context: Context): ActionViewRow {
        val row = ActionViewRow(context)
        row.layoutManager = ActionRowController(ActionStyle.Small, LayoutManager.Orientation.Vertical)
        row.layoutParams = ViewGroup.MarginLayoutParams(rowWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        row.setPadding(rowPadding, rowPadding, rowPadding, rowPadding)
        return row
    }

    /**
     * On N and later, PopupWindow computes the height from the anchor and offset. Earlier releases
     * use the full visible display frame height.
     */
    private fun getMaxAvailableHeight(anchor: View): Int {
        val inputMethodMode = popupWindow.inputMethodMode
        val ignoreBottomDecorations = inputMethodMode == PopupWindow.INPUT_METHOD_NOT_NEEDED
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            popupWindow.getMaxAvailableHeight(anchor, verticalOffset, ignoreBottomDecorations)
        } else {
            // Reuses the shared rect to read the visible display frame.
            backgroundPadding.setEmpty()
            anchor.getWindowVisibleDisplayFrame(backgroundPadding)
            backgroundPadding.bottom - backgroundPadding.top
        }
    }

    private fun measureRowHeight(width: Int, height: Int): Int {
        // Returns -1 when no row exists, which skips the row padding in measureContentHeight.
        val row = actionRow ?: return -1
        val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
        val bounds = row.layoutManager.measure(row, width, heightSpec)
        return bounds.height
    }

    private fun show() {
        val anchor = anchorView ?: return
        val height = measureContentHeight(anchor)
        val fromRight = anchor.layoutDirection == View.LAYOUT_DIRECTION_RTL

        // Offsets are a quarter of the anchor size. For example, an anchor 200 wide and 80 high
        // gives a vertical offset of 20 and a horizontal offset of -50, or +50 in RTL.
        verticalOffset = anchor.height /4
        horizontalOffset = if (fromRight) anchor.width / 4 else -anchor.width / 4

        popupWindow.windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL
        popupWindow.isFocusable = true
        // A window that is already showing is repositioned and resized in place, unless its anchor
        // has left the window, in which case nothing happens.
        if (popupWindow.isShowing) {
            if (!anchor.isAttachedToWindow) {
                return
            }

            // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural width.
            val widthSpec = if (popupWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Measure the content to get its width.
                val popupView: View = popupWindow.contentView
                popupView.measure(0, 0)
                popupView.measuredWidth
            } else {
                // PopupWindow.update reads -1 as "keep the current size", so values below -1 are
                // clamped to it.
                popupWidth.coerceAtLeast(-1)
            }
            val heightSpec = height.coerceAtLeast(-1)
            popupWindow.isOutsideTouchable = true
            popupWindow.update(anchor, horizontalOffset, verticalOffset, widthSpec, heightSpec)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                popupWindow.contentView.restoreDefaultFocus()
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                popupWindow.setIsClippedToScreen(true)
            }

            popupWindow.width = popupWidth
            popupWindow.height = height
            popupWindow.isOutsideTouchable = true
            popupWindow.setOverlapAnchor(true)
            // Overlapping the anchor, combined with the offsets, places the popup partly over the
            // anchor, aligned END and centered vertically.
            popupWindow.showAsDropDown(anchor, horizontalOffset, verticalOffset, Gravity.END or Gravity.CENTER_VERTICAL)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                popupWindow.contentView.restoreDefaultFocus()
            }
        }
    }

    /**
     * Detaches the content and clears the row's provider and callback, so a later setActions is
     * ignored until setAnchor runs again.
     */
    fun dismiss() {
        popupWindow.dismiss()
        popupWindow.contentView = null
        actionRow?.recycler = null
        actionRow?.actionOnClick = null
        actionRow = null
    }

    fun isShowing(): Boolean {
        return popupWindow.isShowing
    }

    /**
     * Actions are applied only to an existing row, and show then re-measures and resizes the
     * window for them.
     */
    fun setActions(actions: Map<ActionType, Action2>) {
        val actionRow = actionRow
        if (actionRow != null) {
            actionRow.setActions(actions)
            show()
        }
    }

    fun setOnDismissListener(dismissListener: () -> Unit) {
        popupWindow.setOnDismissListener { dismissListener() }
    }

    fun setAnchor(anchor: View) {
        anchorView = anchor
        show()
    }
}
