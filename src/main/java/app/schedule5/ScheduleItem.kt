/*
 * Combines naming, action-state, extra-data and filter contracts into one schedule item type.
 */
package app.schedule5

import action3.Action2
import action3.ActionType
import app.filter3.ColumnFilterable
import app.filter3.OptionFilterable
import schedule2.NamedScheduleItem
import app.state3.MapState

abstract interface ScheduleItem : NamedScheduleItem, MapState, ExtraDataCarrier, OptionFilterable, ColumnFilterable {
    val title: String
    /**
     * Computed from title on every access, so implementers supply only title.
     */
    override val name: String
        get() = title

    val timeDisplay: String?

    override fun getStates(): Map<ActionType, Action2>? = actions
}
