package app.ui

import id.Intent
import viewmodel.BaseViewModel
import viewmodel.StateReducer
import viewmodel.ViewState

/**
 * Base fragment that renders each state from its view model while started; subscriptions go into
 * disposables so they can be released.
 */
abstract class BaseStateFragment<VM, I : Intent, S : ViewState, PS : StateReducer<S>> : androidx.fragment.app.e_2() {
    protected open val disposables: `is`.a_2 = `is`.a_2()

    abstract val viewModel: BaseViewModel<I, S, PS>

    abstract fun renderState(state: S)

    override fun onStart() {
        super.onStart()
        // Renders each state the view model emits.
        gt.a_2.a(
            disposables,
            viewModel.state
                .N0(ht.a_2.c())
                .q0(hs.a_2.a())
                .I0 { state -> renderState(state) }
        )
    }
}
