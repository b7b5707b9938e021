/*
 * Base for fragments that draw a LoadState stream. render reads the loading flag, the error and
 * the data, and sends each state to either the shared emptyView or the subclass's renderState. The
 * subclass factory creates emptyView in onViewCreated, so no show or render method may run before
 * then. Subscriptions in disposables end with the view.
 */
package com.pritelor.library.feature.schedule.view

import android.os.Bundle
import android.view.View
import com.selbero.azimov.view.emptyview.EmptyView
import id.Intent
import io.reactivex.disposables.CompositeDisposable
import view.BaseView
import app.screens2.BaseFragment
import app.schedule.state.LoadState
import viewmodel.BaseViewModel
import viewmodel.StateReducer

abstract class MviFragment<VM, I : Intent, S : LoadState<VM>, PS : StateReducer<S>> :
    BaseFragment(),
    BaseView {

    protected open val disposables = CompositeDisposable()

    protected open lateinit var emptyView: EmptyView

    abstract val viewModel: BaseViewModel<I, S, PS>

    protected open fun render(viewState: S) {
        // Copied into a local so the null check below smart-casts it to a non-null Throwable for
        // renderError.
        val error = viewState.error
        if (viewState.loading) {
            showEmpty()
        } else if (error != null) {
            renderError(error)
        } else if (viewState.data == null) {
            showLoading()
        } else {
            renderState(viewState)
        }
    }

    abstract fun createEmptyView(view: View): EmptyView

    protected open fun showLoading() {
        emptyView.setState(0)
        emptyView.visibility = View.VISIBLE
    }

    protected open fun renderError(error: Throwable) {
        emptyView.setState(-1)
        emptyView.visibility = View.VISIBLE
    }

    protected open fun showEmpty() {
        emptyView.setState(1)
        emptyView.visibility = View.VISIBLE
    }

    protected abstract fun renderState(viewState: S)

    override fun onDestroyView() {
        super.onDestroyView()

        // clear disposes the current subscriptions but, unlike dispose, leaves the container open
        // for the next view's subscriptions.
        disposables.clear()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        emptyView = createEmptyView(view)
    }

    companion object
}
