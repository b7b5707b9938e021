package app.listupdate

import id.ViewEvent

sealed class ListUpdate : ViewEvent {
    // Two updates are equal when they are of the same subclass
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    /**
     * Matches equals: every instance of one subclass shares a hash code.
     */
    override fun hashCode(): Int = javaClass.hashCode()

    class NoListUpdate() : ListUpdate()
    data class PositionUpdate(
        val position: Int? = null
    ) : ListUpdate()
}
