package com.pritelor.mvi.view

import app.ui.ListAdapter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selbero.azimov.view.emptyview.EmptyView
import intent.ViewIntent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import app.screens2.BaseFragment
import viewmodel.BaseViewModel
import viewmodel.DataState
import viewmodel.StateReducer
import view.BaseView

/**
 * The base list screen
 */
abstract class MviListFragment<VM, I : ViewIntent, S : DataState<VM>, PS : StateReducer<S>>
    : BaseFragment(), BaseView {

    /**
     * The view model that handles the business logic of the
     * screen
     */
    abstract val viewModel: BaseViewModel<I, S, PS>

    /**
     * The [LinearLayoutManager] that manages the [RecyclerView] layout behavior
     */
    protected open lateinit var layoutManager: LinearLayoutManager

    /**
     * A composite disposable that holds the subscriptions made while the fragment is started
     */
    protected open val disposables = CompositeDisposable()

    /**
     * The recycler view
     */
    protected open lateinit var recyclerView: RecyclerView

    /**
     * The list view adapter
     */
    protected open lateinit var listViewAdapter: ListAdapter<VM>

    /**
     * The empty view
     */
    protected open lateinit var emptyView: EmptyView


    /**
     * The content view that contains the main recycler view. The content view is shown
     * when the list has items that need to be displayed
     */
    abstract fun createRecyclerView(view: View): RecyclerView

    /**
     * The empty view. It is shown while the list items are being fetched, when they
     * could not be loaded and when the list is empty
     */
    abstract fun createEmptyView(view: View): EmptyView

    /**
     * Renders the new state to the view
     */
    protected open fun renderState(viewState: S) {
        // Order matters: loading wins over error, and error wins over data, so stale data is never
        // shown while a load or failure is reported.
        when {
            viewState.isLoading -> showLoadingState()
            viewState.error != null -> showErrorState()
            viewState.data.isEmpty() -> showEmptyState()
            !viewState.data.isEmpty() -> showContent(viewState)
        }
    }

    /**
     * The empty state. Shows the empty view when the list is empty
     */
    protected open fun showEmptyState() {
        // The empty view state codes are 0 for empty, -1 for error and 1 for loading; showContent
        // also resets the state to 0.
        emptyView.setState(0)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    /**
     * The error state. Shows the empty view when the data could not be loaded
     */
    protected open fun showErrorState() {
        emptyView.setState(-1)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    /**
     * The loading state
     */
    protected open fun showLoadingState() {
        emptyView.setState(1)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    /**
     * The state when the recycler view is displayed
     */
    protected open fun showContent(viewState: S) {
        emptyView.setState(0)
        emptyView.setVisibility(View.GONE)
        recyclerView.visibility = View.VISIBLE

        // The position is read before submitting, because the new list may change where the layout
        // manager stands.
        val scrollToPosition = layoutManager.findFirstVisibleItemPosition()

        // Scroll to position post submit list
        disposables += listViewAdapter.submitList(viewState.data)
                .subscribeBy(onError = {
                    showErrorState()
                }, onComplete = ScrollToPosition(viewState, scrollToPosition))
    }

    /**
     * Scrolls to the position of the state once the list has been submitted
     */
    private inner class ScrollToPosition(private val state: S,
                                         private val savedPosition: Int) : () -> Unit {

        override fun invoke() = scrollToSavedPosition()

        private fun scrollToSavedPosition() {
            val position = state.position
            // An explicit position in the state always wins and triggers onPositionRestored.
            if (position != null) {
                layoutManager.scrollToPosition(position)
                onPositionRestored()
            }
            // With no state position, the list is pinned to the top only if it was already at the
            // top, so the user's own scroll is kept.
            if (state.position == null && savedPosition == 0) {
                layoutManager.scrollToPosition(0)
            }
        }
    }

    /**
     * Called after the position of the state has been restored
     */
    abstract fun onPositionRestored()

    /**
     * Stores the current scroll position
     */
    abstract fun saveScrollPosition(position: Int)

    /**
     * Store scroll position in the saved state
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The position is taken from the live layout manager so a restored screen can scroll back
        // to the same item.
        saveScrollPosition(layoutManager.findFirstVisibleItemPosition())
    }

    /**
     * Subscribe to the view model and update the view when the state is modified
     */
    override fun onStart() {
        super.onStart()
        // State is collected only between onStart and onStop; rendering always happens on the main
        // thread because it touches views.
        disposables += viewModel.state
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    renderState(it)
                }
    }

    /**
     * Unsubscribe when the fragment is being stopped
     */
    override fun onStop() {
        super.onStop()
        // This clears all subscriptions, including pending list submissions, so callbacks never
        // reach stopped views.
        disposables.clear()
    }

    /**
     * Render the [RecyclerView] with a [LinearLayoutManager]
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // The layout manager must be built before the recycler view, because showContent and
        // onSaveInstanceState read it.
        layoutManager = object : LinearLayoutManager(context) {

            override fun supportsPredictiveItemAnimations(): Boolean = false
        }

        layoutManager.recycleChildrenOnDetach = true

        recyclerView = createRecyclerView(view)
        recyclerView.layoutManager = layoutManager
        // listViewAdapter is lateinit and must be assigned by the subclass before this point, or
        // this line throws.
        recyclerView.adapter = listViewAdapter
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.setPreserveFocusAfterLayout(true)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, layoutManager.orientation))
        // The empty view is created last; renderState needs both views to exist before the first
        // state arrives.
        emptyView = createEmptyView(view)
    }
}
