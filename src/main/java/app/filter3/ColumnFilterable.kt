/*
 * Filterable that also exposes an optional map of actions by type.
 */
package app.filter3

import app.timerange.Filterable
import action3.Action2
import action3.ActionType

interface ColumnFilterable : Filterable {

    val actions: Map<ActionType, Action2>?
}
