/*
 * Common shape for view states that expose a loading flag, an error and data.
 */
package app.schedule.state

import viewmodel.ViewState

interface LoadState<out VM : Any?> : ViewState {
    val error: Throwable?
    val loading: Boolean
    val data: VM
}
