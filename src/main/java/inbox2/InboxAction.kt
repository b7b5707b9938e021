/*
 * Inbox actions, each reducing the previous InboxViewState to the next. Loading, Cleared and Error
 * build a fresh state, dropping earlier data, error and position; Data and Position copy the
 * previous state, changing their own fields and turning loading off, and Data also clears the
 * error.
 */
package inbox2

import inbox.MessageViewModel
import java.io.Serializable
import viewmodel.StateReducer

sealed class InboxAction : StateReducer<InboxViewState>(), Serializable {
    /**
     * Equality is by class alone, so any two Loading or Cleared instances are equal; the data
     * subclasses generate their own field-based equals and hashCode instead.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    class Loading : InboxAction() {
        override fun reduce(previousState: InboxViewState) = InboxViewState(
            loading = true
        )
    }

    class Cleared : InboxAction() {
        override fun reduce(previousState: InboxViewState) = InboxViewState(
            loading = false,
            data = listOf()
        )
    }

    data class Error(val reason: Throwable) : InboxAction() {
        override fun reduce(previousState: InboxViewState) = InboxViewState(
            loading = false,
            error = reason
        )
    }

    data class Data(val data: List<MessageViewModel>) : InboxAction() {
        override fun reduce(previousState: InboxViewState) = previousState.copy(
            loading = false,
            data = data,
            error = null
        )
    }

    /**
     * Position(null) clears any stored position.
     */
    data class Position(val position: Int?) : InboxAction() {
        override fun reduce(previousState: InboxViewState) = previousState.copy(
            loading = false,
            position = position
        )
    }
}
