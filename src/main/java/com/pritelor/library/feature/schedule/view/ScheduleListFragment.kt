/*
 * Shows schedule items in a RecyclerView on top of the MVI base. Each ready state goes to a
 * ListAdapter, then the scroll position is restored or pinned to the top, and a pending take-over
 * action runs through the action registry. Item taps, take-over results and the saved position all
 * return to the view model as ListEvent intents. onViewCreated must build the adapter and layout
 * manager before setupRecyclerView binds them. The loading, error and empty overrides hide the
 * list so only emptyView shows.
 */
package com.pritelor.library.feature.schedule.view

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import action3.Action2
import action3.ActionRegistry
import action2.ActionRegistryHolder
import action2.runIfSupported
import actions.menu.ActionViewProvider
import schedule.session.list.ScheduleAdapter
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Controller
import com.selbero.azimov.view.emptyview.EmptyView
import app.extensions.getAppComponent2
import schedule.ScheduleItem
import app.emptystate.EmptyViewBuilder
import app.action.ListEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import app.schedule.AppComponent
import app.schedule.ScheduleDependencies
import app.schedule.ViewStyleResources
import app.schedule.state.RenderState
import app.schedule.state.ScheduleListAction
import app.schedule.state.ScheduleListViewState
import app.ui.ListAdapter
import app.carousel.hide
import app.carousel.show

abstract class ScheduleListFragment :
    MviFragment<List<ScheduleItem>?, ListEvent, ScheduleListViewState, ScheduleListAction>() {

    protected open lateinit var recyclerView: RecyclerView
    protected open lateinit var layoutManager: LinearLayoutManager
    protected open lateinit var listViewAdapter: ListAdapter<ScheduleItem>

    /**
     * SupervisorJob stops one failed child from cancelling the rest; only children are cancelled
     * in onDestroyView, so the scope outlives each view.
     */
    protected open val scope: CoroutineScope = CoroutineScope(SupervisorJob().plus(Dispatchers.Default))
    /**
     * Fetched from the ProductCore singleton once, when the fragment object is constructed, not
     * per view.
     */
    protected open val appComponent: AppComponent =
        ProductCore.getInstance().getAppComponent2(AppComponent::class)
    protected open val actionHandler: ActionRegistry =
        ProductCore.getInstance().getAppComponent2(ActionRegistryHolder::class).registry
    /**
     * Routes item selection through dispatchIntent, so a subclass overriding dispatchIntent also
     * sees these ListAction events.
     */
    protected open val actionCallback: (Action2) -> Unit = { action ->
        dispatchIntent(ListEvent.ListAction(action))
    }

    abstract val layoutResId: Int
    abstract val emptyViewId: Int
    abstract val recyclerViewId: Int

    abstract val dataSource: ScheduleDependencies

    /**
     * Sends straight to the view model, skipping any dispatchIntent override.
     */
    private fun dispatchScrollTo(position: Int) {
        viewModel.dispatchIntent(ListEvent.UpdateListPosition(position))
    }

    /**
     * Takes the EmptyView from the inflated layout and lets the data source's builder set it up
     * with no tab and no action.
     */
    override fun createEmptyView(view: View): EmptyView {
        val emptyView = view.findViewById<EmptyView>(emptyViewId)
        val store = dataSource.getEmptyViewBuilder()

        store.buildEmptyView(
            tab = null,
            emptyView = emptyView,
            action = null
        )

        return emptyView
    }

    /**
     * recyclerView is lateinit and set only in setupRecyclerView, so these overrides must not run
     * before onViewCreated finishes.
     */
    override fun showLoading() {
        super.showLoading()
        recyclerView.hide()
    }

    override fun renderError(error: Throwable) {
        super.renderError(error)
        recyclerView.hide()
    }

    override fun showEmpty() {
        super.showEmpty()
        recyclerView.hide()
    }

    protected open fun dispatchIntent(intent: ListEvent) {
        viewModel.dispatchIntent(intent)
    }

    protected open fun handleActionState(state: ScheduleListViewState) {
        // Only a RenderReady take-over state carries an action; the check also smart-casts it so
        // current can be read.
        if (state.takeOverRenderState !is RenderState.RenderReady) {
            return
        }
        val action = state.takeOverRenderState.current
        // Returns whether the registry handled the action; when it did, the callback's value
        // becomes nextAction of the consume event.
        val result = runIfSupported(
            registry = actionHandler,
            activity = requireActivity(),
            action = action,
            callback = {
                dispatchIntent(
                    ListEvent.ConsumeListTakeOver(
                        takeOverAction = action,
                        nextAction = it
                    )
                )
            }
        )
        if (!result) {
            // An unsupported action is still reported as consumed, with itself as both take-over
            // and next action.
            dispatchIntent(ListEvent.ConsumeListTakeOver(action, action))
        }
    }

    @SuppressLint("CheckResult")
    override fun renderState(viewState: ScheduleListViewState) {
        emptyView.setState(0)
        emptyView.hide()
        recyclerView.show()

        // First visible position before the new list is submitted
        val idx = layoutManager.findFirstVisibleItemPosition()
        // submitList completes asynchronously; completion is observed on the main thread because
        // scrolling touches views. A null list goes in as empty.
        disposables += listViewAdapter.submitList(viewState.data ?: listOf())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { throwable ->
                    renderError(throwable)
                },
                onComplete = {
                    val position = viewState.position
                    if (position != null) {
                        // A pending position wins: scroll there, then send
                        // UpdateListPosition(null) so later states don't scroll again.
                        layoutManager.scrollToPosition(position)
                        viewModel.dispatchIntent(ListEvent.UpdateListPosition(null))
                    }
                    if (viewState.position == null && idx == 0) {
                        // If the list was at its top before submission, stay there so items added
                        // above show. idx is -1 for an empty list, so nothing scrolls then.
                        layoutManager.scrollToPosition(0)
                    }
                }
            )

        // Runs right after subscribing, before submitList has completed.
        handleActionState(viewState)
    }

    protected open fun setupRecyclerView(view: View) {
        recyclerView = view.findViewById(recyclerViewId)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = listViewAdapter
        recyclerView.setNestedScrollingEnabled(true)
        recyclerView.setPreserveFocusAfterLayout(true)
        // Follows the layout manager's orientation; if the drawable can't be loaded, the
        // decoration keeps its default divider.
        val decoration = DividerItemDecoration(context, layoutManager.orientation)
        val drawable: Drawable? =
            ContextCompat.getDrawable(Controller.getAppContext(), ViewStyleResources.listDivider)
        if (drawable != null) {
            decoration.setDrawable(drawable)
        }
        recyclerView.addItemDecoration(decoration)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // Configures the style for this context before inflating; attachToRoot is false because
        // the fragment manager adds the view.
        dataSource.getStyle().configure(requireContext())
        return inflater.inflate(layoutResId, group, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Update the position
        dispatchScrollTo(layoutManager.findFirstVisibleItemPosition())
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // Built before super.onViewCreated, which calls createEmptyView; a null scheduleConfig
        // makes !! throw NullPointerException.
        listViewAdapter = ScheduleAdapter(
            viewHolderFactoryRegistry = dataSource.getViewHolderFactoryRegistry(),
            config = appComponent.scheduleConfig!!,
            actionViewRecycler = ActionViewProvider(actionHandler),
            onItemSelected = actionCallback,
            backgroundScope = scope
        )
        super.onViewCreated(view, bundle)
        // Must exist before setupRecyclerView, which reads its orientation and installs it.
        layoutManager = object : LinearLayoutManager(context) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                // Always turned off for this list
                return false
            }
        }
        // Returns children to the recycled view pool when the RecyclerView is detached from the
        // window.
        layoutManager.recycleChildrenOnDetach = true
        setupRecyclerView(view)
    }

    override fun onDestroyView() {
        // Cancels the adapter's background jobs but keeps the scope's own job alive for a
        // recreated view.
        scope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }
}
