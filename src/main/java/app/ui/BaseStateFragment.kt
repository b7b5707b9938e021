/*
 * Dialog fragment base that subscribes to its view model's state stream while started and renders
 * each state on the main thread. The subscription is made in onStart and removed in onStop, so
 * rendering stops while the fragment is not visible.
 */
package app.ui

import id.Intent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import viewmodel.BaseViewModel
import viewmodel.StateReducer
import viewmodel.ViewState

abstract class BaseStateFragment<VM, I : Intent, S : ViewState, PS : StateReducer<S>> : androidx.fragment.app.DialogFragment() {
    protected open val disposables: CompositeDisposable = CompositeDisposable()

    private var stateDisposable: Disposable? = null

    abstract val viewModel: BaseViewModel<I, S, PS>

    abstract fun renderState(state: S)

    override fun onStart() {
        super.onStart()
        // Renders each state the view model emits.
        disposables +=
            viewModel.state
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state -> renderState(state) }
                .also { stateDisposable = it }
    }

    override fun onStop() {
        // CompositeDisposable.remove also disposes the subscription, which ends delivery, and the
        // container stays usable for the next start.
        stateDisposable?.let { disposables.remove(it) }
        stateDisposable = null
        super.onStop()
    }
}
