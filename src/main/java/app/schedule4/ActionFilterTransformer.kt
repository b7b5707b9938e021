package app.schedule4

import action3.Action
import action3.ActionType
import app.filter3.ColumnFilterable
import app.sessions.ExtendedItemConverter
import io.reactivex.Observable
import io.reactivex.ObservableSource
import schedule2.FilteredScheduleItemDelegate
import schedule2.ScheduleItem

/**
 * Marks as filtered each [ScheduleItem] whose [ColumnFilterable.columnMap] fields match
 * **none** of the provided [Action]s.
 *
 * @see ActionType
 *
 * @see ScheduleItem
 */
open class ActionFilterTransformer(actionSet: Set<Action>) : ExtendedItemConverter {

    protected val actionMap: Map<ActionType, Action>

    override val callbackUrl: String = ""

    init {
        // Only one action is kept per type; a later action of the same type replaces an earlier
        // one.
        actionMap = actionSet.associateBy({ it.actionType })
    }

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> {
        return upstream.map<List<ScheduleItem>> { items ->
            items.map { scheduleItem ->
                var item: ScheduleItem = scheduleItem
                // Items that are not ColumnFilterable always pass through unchanged.
                if (scheduleItem is ColumnFilterable && !matchesAnyAction(scheduleItem)) {
                    item = FilteredScheduleItemDelegate(scheduleItem)
                }
                item
            }
        }
    }

    /**
     * Returns `true` if any of the actions match a given [ColumnFilterable], and `false` otherwise.
     *
     * @param scheduleItem source [ColumnFilterable] to test for [ActionType] match
     * @return `true` if any of the actions match, `false` otherwise
     */
    protected open fun matchesAnyAction(scheduleItem: ColumnFilterable): Boolean {
        val columns = scheduleItem.actions
        // A null column map, or columns with no action of their type, count as no match, so such
        // items end up filtered.
        return columns?.any { (type, option) -> actionMap[type]?.let { action -> action.function(option) } ?: false } ?: false
    }
}
