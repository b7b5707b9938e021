package app.filter3

import app.timerange.Filterable
import f4.Action2
import f4.ActionType

/**
 * Filterable that exposes actions keyed by action type.
 */
interface ColumnFilterable : Filterable {

    val columnMap: Map<ActionType, Action2>
}
