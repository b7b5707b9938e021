package schedule3

import io.reactivex.schedulers.Schedulers
import app.action.ListEvent
import app.schedule.AppComponent
import action2.ActionRegistryHolder
import action2.canHandle
import app.schedule.state.ScheduleListAction
import app.schedule.state.ScheduleListViewState
import app.schedule4.SessionGrouper
import actions.integration.domain.ActionInvocationUseCase
import actions.integration.domain.ActionsUseCase
import action3.Action2
import action.ActionRegistry
import `is`.b_2
import schedule.model.SessionsFilter
import schedule2.NamedScheduleItem
import viewmodel.BaseViewModel

/**
 * Session list view model: intents become ScheduleListAction changes that are folded into
 * ScheduleListViewState.
 */
open class ScheduleListViewModel(
    actionComponent: ActionRegistryHolder,
    scheduleAppComponent: AppComponent,
    transformer: SchedulePageMapper
) : BaseViewModel<ListEvent, ScheduleListViewState, ScheduleListAction>() {

    protected val actionRepository: ActionRegistry = actionComponent.registry
    private val scheduleAppComponentField: AppComponent = scheduleAppComponent
    protected val sessions: ActionsUseCase<NamedScheduleItem> = scheduleAppComponent.sessionLoader
    private val actionInvocationUseCase: ActionInvocationUseCase = actionComponent.createDialogFactory()
    private val transformerField: SchedulePageMapper = transformer
    private var subscription: b_2? = null
    // Folds every partial change into the previous view state
    private val sessionsViewStateLazy: Lazy<es.r_2<ScheduleListViewState>> = lazy {
        intentSubject.G0(initialIntent).T { processIntent(it) }
            .z0(initialState) { previousState, currentState: ScheduleListAction ->
                currentState.reduce(
                    previousState
                )
            }
            .subscribeOn(Schedulers.io())
            .y0(1)
            .i1(1) {
                subscription = it
            }
    }

    /**
     * Mutable so applyFilter can make the first intent a load; the default Initial intent emits
     * nothing.
     */
    override var initialIntent: ListEvent = ListEvent.Initial

    override val initialState: ScheduleListViewState =
        ScheduleListViewState(true, null)

    open fun setIntent(intent: ListEvent) {
        initialIntent = intent
    }

    private fun matchesAction(
        viewModel: ScheduleListViewModel,
        action: Action2
    ): Boolean = canHandle(viewModel.actionRepository, action)

    private fun wrapAction(action: Action2): ScheduleListAction {
        return ScheduleListAction.AddTakeOverAction(action)
    }

    /**
     * A loading action comes first, an empty result ends loading without data, and errors become a
     * failed action.
     */
    protected open fun loadFilteredSessions(filter: SessionsFilter): es.r_2<ScheduleListAction> {
        val filteredSessionsUseCase = scheduleAppComponentField.getFilteredSessionRepository()
        val sessionRepository = scheduleAppComponentField.sessionRepository
        val allItems = filteredSessionsUseCase.getFilteredSessions(filter).y0(1).g1()
        return allItems.compose(sessionRepository).compose(sessions).compose(SessionGrouper()).compose(transformerField.sessionsTransformer())
            .map { it.toSessionState() }.G0(ScheduleListAction.LoadingAction())
            .v0 { toErrorState(it) }
    }

    /**
     * An empty list stops loading instead of showing an empty data state.
     */
    private fun List<@JvmSuppressWildcards ListItem>.toSessionState(): ScheduleListAction {
        return if (isEmpty()) {
            ScheduleListAction.StopLoadingAction()
        } else {
            ScheduleListAction.DataLoadedAction(
                this
            )
        }
    }

    private fun toErrorState(it: Throwable): ScheduleListAction {
        return ScheduleListAction.FailedAction(
            it
        )
    }

    /**
     * All intent flows share one scheduler before reduction.
     */
    override fun processIntent(intent: ListEvent): es.r_2<ScheduleListAction> {
        val action: es.r_2<ScheduleListAction> = when (intent) {
            is ListEvent.Initial -> es.r_2.M()
            is ListEvent.Load -> loadFilteredSessions(intent.filter)
            is ListEvent.ListAction -> invokeAction(intent.actionModel)
            is ListEvent.ConsumeListTakeOver -> invokeAndTakeOver(intent)
            is ListEvent.UpdateListPosition -> loadSessionAt(intent)
        }

        return action.subscribeOn(Schedulers.io())
    }

    /**
     * Take-over consumed is emitted before the results of the next action.
     */
    protected open fun invokeAndTakeOver(intent: ListEvent.ConsumeListTakeOver): es.r_2<ScheduleListAction> {
        return invokeAction(intent.nextAction).G0(
            ScheduleListAction.TakeOverConsumedAction(
                intent.takeOverAction
            )
        )
    }

    protected open fun loadSessionAt(intent: ListEvent.UpdateListPosition): es.r_2<ScheduleListAction> {
        return es.r_2.g0(ScheduleListAction.PositionChangedAction(intent.position))
    }

    override fun dispose() {
        super.dispose()
        sessions.dispose()
        subscription?.dispose()
    }

    open fun getSessionsViewState(): es.r_2<ScheduleListViewState> = sessionsViewStateLazy.value

    /**
     * Only sets the starting intent; it does not reload an existing state stream.
     */
    fun applyFilter(filter: SessionsFilter) {
        setIntent(ListEvent.Load(filter))
    }

    /**
     * Emits take-over actions only for actions the registry can handle, and nothing for the rest.
     */
    protected open fun invokeAction(actionModel: Action2): es.r_2<ScheduleListAction> {
        val action: es.r_2<Action2> = actionInvocationUseCase.execute(actionModel).publish().autoConnect(2)
        action.a(sessions)
        return action.filter { matchesAction(this@ScheduleListViewModel, it) }
            .map { wrapAction(it) }
            .t0(es.r_2.M())
    }
}
