package app.contactrequest

import intent.ViewIntent
import app.screens2.BaseFragment
import viewmodel.BaseViewModel
import viewmodel.StateReducer
import viewmodel.ViewState

/**
 * Fragment architecture for MVI
 */
abstract class ViewModelFragment<VM, I : ViewIntent, S : ViewState, PS : StateReducer<S>> :
    BaseFragment() {

    abstract fun getViewModel(): BaseViewModel<I, S, PS>

    abstract fun render(viewState: S)

    /**
     * Collects the state subscription made in onStart.
     */
    protected open val disposables = `is`.a_2()

    private fun onStateChanged(state: S) {
        render(state)
    }

    /**
     * Subscribes to the view model state each start and renders every emitted state.
     */
    override fun onStart() {
        super.onStart()

        // render every state emitted by the view model
        gt.a_2.a(
            disposables,
            getViewModel().getState()
                .N0(ht.a_2.c())
                .q0(hs.a_2.a())
                .I0 { onStateChanged(it) }
        )
    }
}
