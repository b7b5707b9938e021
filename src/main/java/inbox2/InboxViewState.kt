/*
 * Immutable inbox screen state for DataState; loading stays private and is read only through
 * isLoading.
 */
package inbox2

import inbox.MessageViewModel
import viewmodel.DataState

data class InboxViewState(
    private val loading: Boolean = false,
    override val data: List<MessageViewModel> = listOf(),
    override val error: Throwable? = null,
    override val position: Int? = null
) : DataState<MessageViewModel> {
    override val isLoading get() = loading
}
