/*
 * Defines the view events for filtering: refresh, initialize with an optional filter id, clear,
 * close, and per-index value or state updates carrying untyped payloads.
 */
package ui.filter

import id.ViewEvent

sealed class FilterEvent : ViewEvent {

    object Refresh : FilterEvent()

    data class Initialize(
        val filterId: String?,
    ) : FilterEvent()

    object Clear : FilterEvent()

    object Close : FilterEvent()

    data class Update(
        val index: Int,
        val filterValue: Any,
    ) : FilterEvent()

    data class UpdateState(
        val index: Int,
        val newState: Any,
    ) : FilterEvent()

    /**
     * Only the object events use this class-based equality. The data subclasses generate their own
     * field-based equals and hashCode, because this override is not final.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
