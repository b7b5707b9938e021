/*
 * Base for this screen's presenters; restoreState seeds state before loading.
 */
package app.telrolin.ui

import app.state2.DetailState
import presenter.BasePresenter

abstract class TelroLinPresenter : BasePresenter<TelroLinView>() {

    abstract fun restoreState(state: DetailState)

}
