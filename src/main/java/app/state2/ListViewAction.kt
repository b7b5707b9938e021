/*
 * Reducer actions for the list view's LanraNiaState. Loading and failure replace the state
 * outright. DataAction builds fresh data from the incoming filter and venue list, and reuses the
 * previous venue list when the new one is null.
 */
package app.state2

import app.lanrania.LanraNiaState
import app.map.model.LanraNiaViewModel

sealed class ListViewAction {

  abstract fun reduce(previousState: LanraNiaState): LanraNiaState

  class LoadingAction : ListViewAction() {
    override fun reduce(previousState: LanraNiaState) =
        LanraNiaState(isLoading = true)
  }

  class FailureAction(private val reason: Throwable) : ListViewAction() {
    override fun reduce(previousState: LanraNiaState) =
        LanraNiaState(error = reason)
  }

  class DataAction(private val data: LanraNiaViewModel) : ListViewAction() {
    override fun reduce(previousState: LanraNiaState): LanraNiaState {

      val venueList = data.venueList ?: previousState.data?.venueList
      return LanraNiaState(
          data = LanraNiaViewModel(venueList, data.filter))
    }
  }
}
