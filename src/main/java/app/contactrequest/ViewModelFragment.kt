/*
 * Base for fragments that draw a view model's state stream. onStart subscribes to
 * getViewModel().state, working on the io scheduler and delivering each state on the main thread
 * to render. onStop ends the subscription, so rendering happens only between start and stop.
 */
package app.contactrequest

import intent.ViewIntent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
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

    protected open val disposables = CompositeDisposable()

    private fun onStateChanged(state: S) {
        render(state)
    }

    override fun onStart() {
        super.onStart()

        // render every state emitted by the view model
        disposables.add(
            getViewModel().state
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onStateChanged(it) }
        )
    }

    override fun onStop() {
        // clear rather than dispose keeps the CompositeDisposable usable, so the next onStart can
        // add a fresh subscription.
        disposables.clear()
        super.onStop()
    }
}
