/*
 * Builds and maintains one row of action views: a leading primary action, icon actions, and a
 * trailing overflow view shown only when items had to be hidden. ActionRowPresenter maps action
 * types to bound actions and child indexes, and hands view work to a private RowLayoutHelper that
 * attachTo creates, so nothing reaches the row before attachTo runs. bindActions rebinds changed
 * actions in place or rebuilds all children, measure picks the visible children and reports
 * emptiness changes, and layoutItems places what measure left visible. Child order is primaries,
 * then icons, then the overflow view, and the index maps, measureRow and layoutChildren all rely
 * on it.
 */
package actions.menu

import android.util.Size
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.getChildMeasureSpec
import com.pritelor.actions.integration.view.ActionViewRow
import com.pritelor.actions.integration.view.LayoutManager
import action3.Action2
import action3.ActionStyle
import action3.ActionType
import l4.TagKeys

/**
 * primaryActions and iconActions fix which action types may appear in each group, and their
 * iteration order fixes child order; maxPrimaryCount becomes the helper's maxSlots, which bounds
 * the icon display limit in measureRow.
 */
internal class ActionRowPresenter(
    private val primaryActions: Set<ActionType>,
    private val iconActions: Set<ActionType>,
    private val maxPrimaryCount: Int = 3,
) : LayoutManager {
    /**
     * Only attachTo sets this, and visibleActions returns an empty list while it is null.
     */
    var row: ActionViewRow? = null
        private set
    private var rowLayoutHelper: RowLayoutHelper? = null
    /**
     * Emptiness last reported to visibilityListener; null means unknown, so the next measure
     * always invokes the listener, which is why bindActions and bindAction reset it.
     */
    private var previousEmptyState: Boolean? = null
    /**
     * Receives true when a measure pass yields a 0x0 size and false otherwise, only when that
     * differs from the previous report.
     */
    var visibilityListener: ((Boolean) -> Unit)? = null
    /**
     * The lambdas from createActionView read this at click time, so replacing it through
     * setActionClickListener also reaches views that already exist.
     */
    var onActionClick: (Action2) -> Unit = {}
        private set

    /**
     * Key set of the last full rebuild in bindActions; an equal, non-empty key set selects the
     * in-place rebind path.
     */
    private var boundActions: Set<ActionType> = emptySet()
    /**
     * Keys are fixed at construction in primaryActions order and survive rebuilds; only the values
     * are nulled and refilled, so iteration order matches child order.
     */
    private val primaryActionsToAction2 = linkedMapOf<ActionType, Action2?>()
    private val primaryActionsToIndex =
        linkedMapOf<ActionType, Int>()
    /**
     * Same scheme as the primary maps, for icon actions, whose indexes continue after the bound
     * primaries.
     */
    private val iconActionsToAction2 = linkedMapOf<ActionType, Action2?>()
    private val iconActionsToIndex =
        linkedMapOf<ActionType, Int>()
    /**
     * Reverse of iconActionsToIndex, used by visibleActions to turn a child index back into an
     * icon action type; primaries never appear here.
     */
    private val indexesToActionType =
        linkedMapOf<Int, ActionType>()

    /**
     * Seeds every configured key with null so containsKey in bindActions can tell primary keys
     * from icon keys before anything is bound.
     */
    init {
        primaryActions.forEach { actionType -> primaryActionsToAction2[actionType] = null }
        iconActions.forEach { actionType -> iconActionsToAction2[actionType] = null }
    }

    private fun createActionView(
        recycler: ActionViewProvider,
        style: ActionStyle,
        action: Action2
    ): ActionItemView {
        val view = recycler.obtainActionView(style, action)
        view.setActionOnClickListener { onActionClick(it) }
        return view
    }

    /**
     * Returns to the constructor state: every configured key mapped to null, no indexes, no bound
     * key set and no child views.
     */
    private fun reset(row: ActionViewRow) {
        boundActions = emptySet()
        primaryActionsToAction2.clear()
        primaryActionsToIndex.clear()
        primaryActions.forEach { actionType -> primaryActionsToAction2[actionType] = null }
        iconActionsToAction2.clear()
        iconActionsToIndex.clear()
        indexesToActionType.clear()
        iconActions.forEach { actionType -> iconActionsToAction2[actionType] = null }
        row.removeAllViews()
    }

    /**
     * A 0x0 result, including the one used when no helper exists yet, counts as empty. The icon
     * count passed is the number of icon types with a bound action, which decides whether an
     * overflow slot is reserved.
     */
    override fun measure(parentView: ActionViewRow, widthSpec: Int, heightSpec: Int): Size {
        val size =
            rowLayoutHelper?.measureRow(parentView, iconActionsToAction2.values.count { it != null }, widthSpec, heightSpec)
                ?: Size(0, 0)

        val isEmpty = size.height == 0 && size.width == 0
        // Fires only on changes: after a reset, the sequence false, false, true invokes the
        // listener twice.
        if (isEmpty != previousEmptyState) {
            previousEmptyState = isEmpty
            visibilityListener?.invoke(isEmpty)
        }
        return size
    }

    /**
     * With the same non-empty key set as last time, only actions that differ by equals are stored
     * and their existing views rebound by index, and keys outside both configured sets are
     * ignored. Any other key set, including the first call or an empty map, nulls all values,
     * reassigns indexes and replaces every child view.
     */
    override fun bindActions(recycler: ActionViewProvider, actions: Map<ActionType, Action2>) {
        // Forces the next measure to report emptiness, since new content may change the row size.
        previousEmptyState = null
        val actionKeys = actions.keys
        if (boundActions.isNotEmpty() && actionKeys == boundActions) {
            actions.forEach { (key, action) ->
                if (primaryActionsToAction2.containsKey(key)) {
                    if (primaryActionsToAction2[key] != action) {
                        primaryActionsToAction2[key] = action
                        bindAction(recycler, action)
                    }
                } else if (iconActionsToAction2.containsKey(key)) {
                    if (iconActionsToAction2[key] != action) {
                        iconActionsToAction2[key] = action
                        bindAction(recycler, action)
                    }
                }
            }
        } else {
            boundActions = actionKeys
            primaryActionsToAction2.entries.forEach { it.setValue(null) }
            primaryActionsToIndex.clear()
            iconActionsToAction2.entries.forEach { it.setValue(null) }
            iconActionsToIndex.clear()
            indexesToActionType.clear()
            // Indexes run across both groups, primaries first. With primaries {A, B}, icons {C, D,
            // E} and actions for A, C and E, A gets 0, C gets 1 and E gets 2, the same order in
            // which populateRow adds the views.
            var index = 0
            primaryActionsToAction2.keys.forEach { actionType ->
                actions[actionType]?.let { action ->
                    primaryActionsToAction2[action.type] = action
                    primaryActionsToIndex[actionType] = index
                    index++
                }
            }
            iconActionsToAction2.keys.forEach { actionType ->
                actions[actionType]?.let { action ->
                    iconActionsToAction2[action.type] = action
                    iconActionsToIndex[actionType] = index
                    indexesToActionType[index] = actionType
                    index++
                }
            }

            // filterNotNull keeps map order, so view positions equal the indexes just assigned.
            // Before attachTo there is no helper: the maps still update, but no views are created.
            rowLayoutHelper?.populateRow(primaryActionsToAction2.values.filterNotNull().map { action ->
                createActionView(
                    recycler,
                    ActionStyle.Small,
                    action
                )
            }, iconActionsToAction2.values.filterNotNull().map { action ->
                createActionView(
                    recycler,
                    ActionStyle.Icon,
                    action
                )
            })
        }
    }

    override fun layoutItems(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        rowLayoutHelper?.layoutChildren(left, top, right, bottom)
    }

    override fun setActionClickListener(listener: (Action2) -> Unit) {
        this.onActionClick = listener
    }

    /**
     * Collects the icon actions whose views are non-empty but currently GONE; children whose index
     * is missing from indexesToActionType, such as primaries, add nothing.
     */
    override val visibleActions: List<Action2> get() {
        if (row == null) {
            return emptyList()
        }
        val actions = mutableListOf<Action2>()
        for (index in 0 until row!!.childCount) {
            val view = row!!.getChildAt(index)
            if (view is ActionItemView) {
                if (!view.isEmpty && view.visibility == View.GONE) {
                    indexesToActionType[index]?.let {
                        iconActionsToAction2[it]?.let { action -> actions.add(action) }
                    }
                }
            }
        }
        return actions
    }

    /**
     * Clears all bindings and child views and builds a fresh helper, which reads the style widths
     * from the row at that moment; bindActions must run again to repopulate.
     */
    override fun attachTo(row: ActionViewRow) {
        this.row = row
        if (row != null) {
            reset(row)
            rowLayoutHelper = RowLayoutHelper(row, maxPrimaryCount)
        }
    }

    /**
     * Rebinds one action into the child at its stored index, trying the primary index first; a
     * type with neither index is ignored. The next measureRow decides final visibility.
     */
    fun bindAction(recycler: ActionViewProvider, action: Action2) {
        val primaryActionIndex = primaryActionsToIndex[action.type]
        previousEmptyState = null
        if (primaryActionIndex != null) {
            rowLayoutHelper?.bindActionView(recycler, primaryActionIndex, ActionStyle.Small, action)
        } else {
            iconActionsToIndex[action.type]?.let {
                rowLayoutHelper?.bindActionView(
                    recycler,
                    it,
                    ActionStyle.Icon,
                    action
                )
            }
        }
    }

    /**
     * Measures, hides and places the row's children. Roles come from the bit tags set in
     * populateRow: 1 for primary, 16 for icon, 256 for overflow.
     */
    private class RowLayoutHelper(
        private val row: ActionViewRow,
        private val maxSlots: Int
    ) {
        /**
         * primaryWidth holds the icon style's width and iconWidth the small style's. Icon children
         * are sized with primaryWidth and primary children with iconWidth, here and in measureRow.
         */
        private val primaryWidth: Int
        private val iconWidth: Int
        private val overflowWidth: Int

        init {
            val layoutManager = row.styleable
            primaryWidth = layoutManager.iconStyle.width.toInt()
            iconWidth = layoutManager.smallStyle.width.toInt()
            overflowWidth = layoutManager.overflowStyle.width.toInt()
        }

        /**
         * Subtracts the parent's padding and, for margin params, the child's margins before
         * deriving child specs; a fixed layout width gives an exact spec of that width.
         */
        private fun measureChild(parent: View, child: View, widthSpec: Int, heightSpec: Int) {
            val lp = child.layoutParams
            var horizontalPadding = parent.paddingLeft + parent.paddingRight
            var verticalPadding = parent.paddingTop + parent.paddingBottom

            if (lp is ViewGroup.MarginLayoutParams) {
                horizontalPadding += lp.leftMargin + lp.rightMargin
                verticalPadding += lp.topMargin + lp.bottomMargin
            }

            val childWidthSpec = getChildMeasureSpec(widthSpec, horizontalPadding, lp.width)
            val childHeightSpec = getChildMeasureSpec(heightSpec, verticalPadding, lp.height)
            child.measure(childWidthSpec, childHeightSpec)
        }

        /**
         * Returns the width to apply and whether the child was already measured. A baseWidth of
         * WRAP_CONTENT, or of MATCH_PARENT in a wrap-content row, measures the child now. Any
         * other MATCH_PARENT takes gridWidth when overflow is expected and fillWidth when not, and
         * any other value returns the child's current layout width, not baseWidth.
         */
        private fun resolveChildWidth(
            usesWrapContent: Boolean,
            child: View,
            row: ActionViewRow,
            widthSpec: Int,
            heightSpec: Int,
            hasOverflow: Boolean,
            baseWidth: Int,
            gridWidth: Int,
            fillWidth: Int
        ): Pair<Int, Boolean> {
            return when {
                (usesWrapContent && baseWidth == MATCH_PARENT) || baseWidth == WRAP_CONTENT -> {
                    child.layoutParams.width = WRAP_CONTENT
                    measureChild(row, child, widthSpec, heightSpec)
                    child.measuredWidth to true
                }

                baseWidth == MATCH_PARENT ->
                    (if (hasOverflow) gridWidth else fillWidth) to false

                else ->
                    child.layoutParams.width to false
            }
        }

        /**
         * Sets visibility and width for every child and returns the summed measured width and the
         * tallest height. Example: spec size 400, padding 8 each side, 5 bound icons,
         * overflowWidth 48, iconWidth 120, primaryWidth 48 and maxSlots 3 give fillWidth 384,
         * gridWidth 336, a primary slot of 120, remainingWidth 216, limit min(3, 216 / 48 = 4) =
         * 3, and hasOverflow true.
         */
        fun measureRow(
            parentView: ActionViewRow,
            iconActionsSize: Int,
            widthSpec: Int,
            heightSpec: Int
        ): Size {
            val childViewCount = parentView.childCount
            // populateRow adds the overflow view last, so it is left out of this count; a row
            // holding only that view measures 0x0.
            val validChildCount = childViewCount - 1

            if (validChildCount <= 0) {
                return Size(0, 0)
            }

            val startPadding = row.paddingStart
            val endPadding = row.paddingEnd
            val usesWrapContent = parentView.layoutParams.width == WRAP_CONTENT
            val fillWidth =
                MeasureSpec.getSize(widthSpec) - startPadding - endPadding
            val reservedOverflowSlot = if (iconActionsSize > 0) {
                overflowWidth
            } else {
                null
            }
            val gridWidth = fillWidth - (reservedOverflowSlot ?: 0)
            // If the primary slot does not fit, it falls back to MATCH_PARENT (-1), which makes
            // remainingWidth gridWidth + 1.
            val reservedVisibleIconSlot = if (iconWidth <= gridWidth) {
                iconWidth
            } else {
                null
            }
            val iconGridSlot = reservedVisibleIconSlot ?: MATCH_PARENT
            val remainingWidth = gridWidth - iconGridSlot

            val hasOverflow: Boolean
            val iconsDisplayLimit: Int

            // A primary that needs the whole grid leaves no icon slots, so every icon goes to
            // overflow.
            if (iconGridSlot == MATCH_PARENT && validChildCount > 1) {
                hasOverflow = true
                iconsDisplayLimit = 0
            } else {
                // A positive width divides the remaining space (a wrap-content row skips the
                // division), MATCH_PARENT allows one icon, and other values allow maxSlots.
                iconsDisplayLimit = when {
                    primaryWidth > 0 -> {
                        if (usesWrapContent) {
                            maxSlots
                        } else {
                            minOf(maxSlots, remainingWidth / primaryWidth)
                        }
                    }

                    primaryWidth == MATCH_PARENT -> 1

                    else -> maxSlots
                }
                // Compares the number of bound icon actions, not children, with the limit.
                hasOverflow = iconActionsSize > iconsDisplayLimit
            }

            var totalMeasuredWidth = 0
            var requestedWidth = 0
            var maxMeasuredHeight = 0
            var primarySet = false
            var exceedsRowWidth = false
            var iconCount = 0

            for (i in 0 until childViewCount) {
                val child = parentView.getChildAt(i)
                val childType = child.getTag(TagKeys.actionViewType) as? Int
                val isPrimary = childType?.and(1) == 1
                val isIcon = childType?.and(16) == 16
                val isOverflow = childType?.and(256) == 256
                val itemView = (child as? ActionItemView)

                // skip all child views if over max width
                // and not overflow view
                if ((exceedsRowWidth && !isOverflow) || (itemView != null && itemView.isEmpty)) {
                    // Empty item views are hidden here too and never count toward iconCount or
                    // width.
                    child.visibility = View.GONE
                    continue
                }

                // iconCount is the position of the current non-empty icon; item views tagged
                // neither primary nor icon are hidden.
                if (itemView != null && !isPrimary && isIcon) {
                    iconCount++
                } else if (itemView != null && !isPrimary) {
                    child.visibility = View.GONE
                    continue
                }

                var viewWidth: Int
                var usingWrapContentWidth = false

                // Only the first primary gets a width; a later primary falls to the else branch
                // with width 0 and is hidden below.
                when {
                    isPrimary && !primarySet -> {
                        val (width, usesWrap) = resolveChildWidth(
                            usesWrapContent, child, parentView,
                            widthSpec, heightSpec, hasOverflow, iconGridSlot,
                            gridWidth, fillWidth
                        )
                        viewWidth = width
                        usingWrapContentWidth = usesWrap
                    }

                    // Icons use primaryWidth as the base, remainingWidth when overflow is
                    // expected, and fillWidth minus the primary slot otherwise.
                    isIcon -> {
                        val (width, usesWrap) = resolveChildWidth(
                            usesWrapContent, child, parentView,
                            widthSpec, heightSpec, hasOverflow, primaryWidth,
                            remainingWidth, fillWidth - iconGridSlot
                        )
                        viewWidth = width
                        usingWrapContentWidth = usesWrap
                    }

                    isOverflow ->
                        viewWidth = overflowWidth

                    else ->
                        viewWidth = 0
                }

                requestedWidth += if (viewWidth > 0) viewWidth else 0
                if (!isOverflow) {
                    // Once true, the flag stays true. It trips when an icon passes the limit while
                    // overflow is expected, or, in a fixed-width row, when the running width
                    // exceeds fillWidth before the limit. In the example, three icons bring the
                    // total to 264, and the fourth makes iconCount 4 > 3, so it and the fifth are
                    // hidden and the overflow view shows.
                    exceedsRowWidth =
                        exceedsRowWidth || (hasOverflow && iconCount > iconsDisplayLimit) ||
                                (!usesWrapContent && requestedWidth > fillWidth &&
                                        iconCount < iconsDisplayLimit)
                }

                // hide extra primaries and items past the limit; the overflow view shows only when items were hidden
                val shouldSkipChild =
                    (isPrimary && primarySet)
                            || (exceedsRowWidth && !isOverflow)
                            || (!exceedsRowWidth && isOverflow)
                // Evaluated after the flag update, so the child that trips the limit is itself
                // hidden.
                child.visibility = if (shouldSkipChild) View.GONE else View.VISIBLE
                primarySet = (isPrimary && !primarySet) || primarySet

                if (child.visibility != View.GONE) {
                    // Wrap-content children keep the size measured in resolveChildWidth; the
                    // others get the resolved width in their layout params and are measured again.
                    if (!usingWrapContentWidth) {
                        child.layoutParams.width = viewWidth
                        measureChild(parentView, child, widthSpec, heightSpec)
                    }
                    // In the example the total is 120 + 3 × 48 + 48 = 312, provided each child
                    // measures to its exact width.
                    totalMeasuredWidth += child.measuredWidth
                    maxMeasuredHeight = maxOf(maxMeasuredHeight, child.measuredHeight)
                }
            }
            return Size(totalMeasuredWidth, maxMeasuredHeight)
        }

        /**
         * Replaces all children with hidden, tagged views in the order bindActions assigned
         * indexes, then adds the overflow view at the end.
         */
        fun populateRow(
            primaryActionViews: List<ActionItemView>,
            iconActionViews: List<ActionItemView>
        ) {
            row.removeAllViews()

            primaryActionViews.forEach { view ->
                view.visibility = View.GONE
                view.setTag(TagKeys.actionViewType, 1)
                val params = LayoutParams(iconWidth, MATCH_PARENT)
                row.addView(view, params)
            }
            iconActionViews.forEach { view ->
                view.visibility = View.GONE
                view.setTag(TagKeys.actionViewType, 16)
                val params = LayoutParams(primaryWidth, MATCH_PARENT)
                row.addView(view, params)
            }
            val overflowView = row.overflowView
            overflowView.visibility = View.GONE
            overflowView.setTag(TagKeys.actionViewType, 256)
            row.addView(overflowView)
        }

        /**
         * The index must come from the maps filled by bindActions; a child that is not an
         * ActionItemView is left untouched.
         */
        fun bindActionView(
            recycler: ActionViewProvider,
            index: Int,
            style: ActionStyle,
            action: Action2
        ) {
            val child = (row.getChildAt(index) as? ActionItemView) ?: return
            child.visibility = View.VISIBLE
            recycler.bindActionView(style, action, child)
            val width = when (style) {
                ActionStyle.Icon -> primaryWidth
                ActionStyle.Small -> iconWidth
                // Large has no width mapping, so that child keeps its old layout params.
                ActionStyle.Large -> return
            }

            child.layoutParams = LayoutParams(width, MATCH_PARENT)
        }

        /**
         * Puts the first visible primary at the start edge and stacks visible icon and overflow
         * views from the end edge, with RTL mirrored. MATCH_PARENT heights fill the row,
         * WRAP_CONTENT keeps the measured height, and a fixed height is used as given.
         */
        fun layoutChildren(left: Int, top: Int, right: Int, bottom: Int) {
            val childCount = row.childCount
            val topPadding = row.paddingTop
            val bottomPadding = row.paddingBottom
            val startPadding = row.paddingStart
            val endPadding = row.paddingEnd

            val rowHeight = bottom - top
            val rowWidth = right - left
            val availableWidth = rowWidth - row.paddingRight
            val availableHeight = rowHeight - bottomPadding
            val isRTL = row.layoutDirection == View.LAYOUT_DIRECTION_RTL
            // In RTL the stack starts at endPadding and grows right; otherwise it starts at
            // availableWidth and grows left.
            var overflowLeft = if (isRTL) endPadding else availableWidth
            var overflowRight = overflowLeft
            // Counts primaries up to and including the first visible one; the second loop stops at
            // this index.
            var primaryCount = 0

            // the first visible primary action sits at the start edge
            for (i in 0 until childCount) {
                val child = row.getChildAt(i) ?: return
                val childType = child.getTag(TagKeys.actionViewType) as? Int ?: continue
                val isPrimary = childType.and(1) == 1
                if (isPrimary) {
                    primaryCount += 1
                }
                if (child.visibility != View.GONE) {
                    if (isPrimary) {
                        val childWidth = child.measuredWidth
                        var childHeight = child.measuredHeight
                        if (child.layoutParams.height != MATCH_PARENT) {
                            if (child.layoutParams.height != WRAP_CONTENT)
                                childHeight = child.layoutParams.height
                        } else {
                            childHeight = rowHeight
                        }
                        if (isRTL) {
                            child.layout(
                                availableWidth - childWidth,
                                topPadding,
                                availableWidth,
                                childHeight
                            )
                        } else {
                            child.layout(
                                startPadding,
                                topPadding,
                                childWidth + startPadding,
                                childHeight
                            )
                        }
                        // Only one primary is ever placed.
                        break
                    }
                }
            }

            // icon and overflow views are stacked from the end edge, last child first
            for (i in childCount - 1 downTo primaryCount) {
                val child = row.getChildAt(i) ?: continue
                val childType = child.getTag(TagKeys.actionViewType) as? Int ?: continue
                val isIcon = childType.and(16) == 16
                val isOverflow = childType.and(256) == 256
                // Primaries inside the range and GONE children take no space.
                if (child.visibility == View.GONE || (!isIcon && !isOverflow)) {
                    continue
                }

                val childWidth = child.measuredWidth
                var childHeight = child.measuredHeight

                if (child.layoutParams.height != MATCH_PARENT) {
                    if (child.layoutParams.height != WRAP_CONTENT)
                        childHeight = child.layoutParams.height
                } else {
                    // Fills the row height minus both vertical paddings.
                    childHeight = availableHeight - topPadding
                }

                // Example LTR: rowWidth 320 with right padding 8 gives availableWidth 312, so the
                // 48-wide overflow view, the last child, spans 264 to 312 and the next visible
                // 48-wide icon spans 216 to 264. In RTL the last child lands first, at the start.
                if (isRTL) {
                    overflowRight += childWidth
                    child.layout(
                        overflowLeft, topPadding,
                        overflowRight, topPadding + childHeight
                    )
                    overflowLeft += childWidth
                } else {
                    overflowLeft -= childWidth
                    child.layout(
                        overflowLeft, topPadding,
                        overflowRight, topPadding + childHeight
                    )
                    overflowRight -= childWidth
                }
            }
        }
    }
}
