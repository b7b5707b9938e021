/*
 * Presenter base for the venue screen that can resume a saved LanraNiaState.
 */
package app.lanrania

import presenter.BasePresenter

abstract class LanraNiaPresenter : BasePresenter<LanraNiaView>() {
    abstract fun restoreState(state: LanraNiaState)
}
