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
import action.ActionRegistry
import action2.ActionRegistryHolder
import action2.runIfSupported
import actions.menu.ActionViewProvider
import schedule.session.list.ScheduleAdapter
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Controller
import com.selbero.azimov.view.emptyview.EmptyView
import components.getAppComponent2
import schedule.ScheduleItem
import app.emptystate.EmptyViewBuilder
import app.action.ListEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.h2_2
import kotlinx.coroutines.i1_2
import app.schedule.AppComponent
import app.schedule.ScheduleDependencies
import app.schedule.ViewStyleResources
import app.schedule.state.RenderState
import app.schedule.state.ScheduleListAction
import app.schedule.state.ScheduleListViewState
import app.ui.ListAdapter
import views.hide
import views.show

/**
 * Base for schedule lists: wires a RecyclerView to the view model, renders list state and forwards
 * item actions back as ListEvent intents.
 */
abstract class ScheduleListFragment :
    MviFragment<List<ScheduleItem>, ListEvent, ScheduleListViewState, ScheduleListAction>() {

    protected open lateinit var recyclerView: RecyclerView
    protected open lateinit var layoutManager: LinearLayoutManager
    protected open lateinit var listViewAdapter: ListAdapter<ScheduleItem>

    /**
     * Each fragment instance builds its own scope; it is handed to the adapter, so item coroutines
     * share this lifetime.
     */
    protected open val scope: CoroutineScope = CoroutineScope(h2_2.b().plus(i1_2.a()))
    protected open val appConfig: AppComponent =
        ProductCore.getInstance().getAppComponent2(AppComponent::class)
    protected open val actionHandler: ActionRegistry =
        ProductCore.getInstance().getAppComponent2(ActionRegistryHolder::class).registry
    /**
     * Item actions are not run here; they are wrapped as ListAction and go through dispatchIntent,
     * so subclasses overriding dispatchIntent see them too.
     */
    protected open val actionCallback: (Action2) -> Unit = { action ->
        dispatchIntent(ListEvent.ListAction(action))
    }

    abstract val layoutResId: Int
    abstract val emptyViewId: Int
    abstract val recyclerViewId: Int

    abstract val dataSource: ScheduleDependencies

    private fun dispatchScrollTo(position: Int) {
        viewModel.dispatchIntent(ListEvent.UpdateListPosition(position))
    }

    override fun createEmptyView(view: View): EmptyView {
        val emptyView = view.findViewById<EmptyView>(emptyViewId)
        val store = dataSource.store

        EmptyViewBuilder.buildEmptyView(
            store = store,
            stateSource = null,
            emptyView = emptyView,
            label = null
        )

        return emptyView
    }

    override fun showLoading() {
        super.showLoading()
        hide(recyclerView)
    }

    override fun renderError(error: Throwable) {
        super.renderError(error)
        hide(recyclerView)
    }

    override fun showEmpty() {
        super.showEmpty()
        hide(recyclerView)
    }

    protected open fun dispatchIntent(intent: ListEvent) {
        viewModel.dispatchIntent(intent)
    }

    /**
     * Only a RenderReady take-over is acted on; any other render state leaves the action pending.
     */
    protected open fun handleActionState(state: ScheduleListViewState) {
        if (state.takeOverRenderState !is RenderState.RenderReady) {
            return
        }
        val action = state.takeOverRenderState.current
        val result = runIfSupported(
            registry = actionHandler,
            activity = requireActivity(),
            action = action,
            onTakeOver = {
                dispatchIntent(
                    ListEvent.ConsumeListTakeOver(
                        action = action,
                        takeOverAction = it
                    )
                )
            }
        )
        // When the registry cannot run the action, it is consumed with itself as the take-over, so
        // the same state is not retried on the next render.
        if (!result) {
            dispatchIntent(ListEvent.ConsumeListTakeOver(action, action))
        }
    }

    @SuppressLint("CheckResult")
    override fun renderState(viewState: ScheduleListViewState) {
        // Reset the empty view to state 0 and hide it before showing the list, undoing whatever
        // loading, empty or error state was shown last.
        emptyView.setState(0)
        hide(emptyView)
        show(recyclerView)

        // First visible position before the new list is submitted
        val idx = layoutManager.X1()
        // A null data list is submitted as an empty list rather than skipped, so the adapter is
        // always cleared.
        disposables += listViewAdapter.submitList(viewState.data ?: listOf())
            .l(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { throwable ->
                    renderError(throwable)
                },
                onComplete = {
                    val position = viewState.position
                    if (position != null) {
                        // A requested position is applied once, then cleared with
                        // UpdateListPosition(null) so later renders do not jump back to it.
                        layoutManager.y1(position)
                        viewModel.dispatchIntent(ListEvent.UpdateListPosition(null))
                    }
                    if (viewState.position == null && idx == 0) {
                        layoutManager.y1(0)
                    }
                }
            )

        // Runs right after the submit is started, not after it completes, so a take-over can fire
        // before the new list is shown.
        handleActionState(viewState)
    }

    /**
     * Needs layoutManager and listViewAdapter to be set first; onViewCreated assigns both before
     * calling this.
     */
    protected open fun setupRecyclerView(view: View) {
        recyclerView = view.findViewById(recyclerViewId)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = listViewAdapter
        recyclerView.setNestedScrollingEnabled(true)
        recyclerView.setPreserveFocusAfterLayout(true)
        val decoration = DividerItemDecoration(context, layoutManager.p2())
        val drawable: Drawable? =
            ContextCompat.getDrawable(Controller.appContext(), ViewStyleResources.listDivider)
        if (drawable != null) {
            decoration.setDrawable(drawable)
        }
        recyclerView.h(decoration)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // The binder is configured before inflation so the layout can use whatever it sets up.
        dataSource.binder.configure(requireContext())
        val view = inflater.inflate(layoutResId, group, false)
        return view
    }

    /**
     * The first visible position is sent to the view model so the list can be restored when the
     * view is rebuilt.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Update the position
        dispatchScrollTo(layoutManager.X1())
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // The adapter must exist before super.onViewCreated, which builds the empty view, and
        // before setupRecyclerView attaches it.
        listViewAdapter = ScheduleAdapter(
            scheduleStyler = dataSource.presenter,
            eventStore = appConfig.eventStore,
            actionProvider = ActionViewProvider(actionHandler),
            actionCallback = actionCallback,
            scope = scope
        )
        super.onViewCreated(view, bundle)
        layoutManager = object : LinearLayoutManager(context) {
            override fun N1(): Boolean {
                // Always turned off for this list
                return false
            }
        }
        layoutManager.F2(true)
        setupRecyclerView(view)
    }
}
