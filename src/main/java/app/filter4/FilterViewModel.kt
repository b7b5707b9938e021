/*
 * Describes one filter entry; valueUpdated defaults to false and state defaults to null.
 */
package app.filter4

import viewtypes.ViewType

data class FilterViewModel(
    val title: String,
    val type: ViewType,
    val name: String,
    val source: Any,
    val currentValue: Any,
    val valueUpdated: Boolean = false,
    val state: Any? = null
)
