/*
 * Drives a session list screen. ListEvent intents become ScheduleListAction streams, which are
 * folded into one lazily built, shared ScheduleListViewState stream. A load runs the filtered
 * sessions through a chain of composed transformers into view items. An action intent executes an
 * action, feeds every result to the session use case and surfaces only the actions the registry
 * can handle. The start intent is read once, when getSessionsViewState is first called, so
 * setIntent or applyFilter must come before that call to take effect.
 */
package schedule3

import io.reactivex.Observable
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
import action3.ActionRegistry
import io.reactivex.disposables.Disposable
import schedule.model.SessionsFilter
import schedule.ScheduleItem
import schedule2.NamedScheduleItem
import viewmodel.BaseViewModel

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
    private var subscription: Disposable? = null
    // Folds every partial change into the previous view state
    private val sessionsViewStateLazy: Lazy<Observable<ScheduleListViewState>> = lazy {
        // Runs on the io scheduler. replay(1) gives late subscribers the latest state, and
        // autoConnect(1) connects on the first subscriber and stores the disposable for dispose().
        intents.startWith(initialIntent).flatMap { processIntent(it) }
            .scan(initialState) { previousState, currentState: ScheduleListAction ->
                currentState.reduce(
                    previousState
                )
            }
            .subscribeOn(Schedulers.io())
            .replay(1)
            .autoConnect(1) {
                subscription = it
            }
    }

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
     * Emits LoadingAction first, then one action per list the transformer chain produces. Any
     * error becomes a single Error action and ends this stream. replay(1).autoConnect() starts the
     * filtered source on first subscription and keeps its last value for later subscribers.
     */
    protected open fun loadFilteredSessions(filter: SessionsFilter): Observable<ScheduleListAction> {
        val filteredSessionsUseCase = scheduleAppComponentField.filteredSessionRepository
        val sessionRepository = scheduleAppComponentField.sessionRepository
        val allItems = filteredSessionsUseCase.getFilteredSessions(filter).replay(1).autoConnect()
        return allItems.compose(sessionRepository).compose(sessions).compose(SessionGrouper()).compose(transformerField.getSessionsTransformer())
            .map { it.toSessionState() }.startWith(ScheduleListAction.LoadingAction())
            .onErrorReturn { toErrorState(it) }
    }

    /**
     * An empty list yields StopLoadingAction instead of Data, so loading ends without data. A list
     * of three items becomes Data holding those three items.
     */
    private fun List<@JvmSuppressWildcards ScheduleItem>.toSessionState(): ScheduleListAction {
        return if (isEmpty()) {
            ScheduleListAction.StopLoadingAction()
        } else {
            ScheduleListAction.Data(
                this
            )
        }
    }

    private fun toErrorState(error: Throwable): ScheduleListAction {
        return ScheduleListAction.Error(
            error
        )
    }

    /**
     * Initial produces nothing. Each resulting stream is subscribed on the io scheduler and merged
     * by the flatMap in the state stream, so streams from different intents can interleave.
     */
    override fun processIntent(intent: ListEvent): Observable<ScheduleListAction> {
        val action: Observable<ScheduleListAction> = when (intent) {
            is ListEvent.Initial -> Observable.empty()
            is ListEvent.Load -> loadFilteredSessions(intent.filter)
            is ListEvent.ListAction -> invokeAction(intent.actionModel)
            is ListEvent.ConsumeListTakeOver -> invokeAndTakeOver(intent)
            is ListEvent.UpdateListPosition -> loadSessionAt(intent)
        }

        return action.subscribeOn(Schedulers.io())
    }

    /**
     * TakeOverActionConsumed is emitted before any action produced by invoking nextAction.
     */
    protected open fun invokeAndTakeOver(intent: ListEvent.ConsumeListTakeOver): Observable<ScheduleListAction> {
        return invokeAction(intent.nextAction).startWith(
            ScheduleListAction.TakeOverActionConsumed(
                intent.takeOverAction
            )
        )
    }

    protected open fun loadSessionAt(intent: ListEvent.UpdateListPosition): Observable<ScheduleListAction> {
        return Observable.just(ScheduleListAction.Position(intent.position))
    }

    /**
     * Disposes the session use case, then the state stream's connection. subscription stays null
     * if getSessionsViewState was never called.
     */
    override fun dispose() {
        super.dispose()
        sessions.dispose()
        subscription?.dispose()
    }

    open fun getSessionsViewState(): Observable<ScheduleListViewState> = sessionsViewStateLazy.value

    fun applyFilter(filter: SessionsFilter) {
        setIntent(ListEvent.Load(filter))
    }

    /**
     * publish().autoConnect(2) starts the action only once two subscribers exist: the sessions use
     * case and the subscriber to the returned stream. The action therefore runs once and both see
     * the same results. An error ends the returned stream without emitting anything.
     */
    protected open fun invokeAction(actionModel: Action2): Observable<ScheduleListAction> {
        val action: Observable<Action2> = actionInvocationUseCase.execute(actionModel).publish().autoConnect(2)
        action.subscribe(sessions)
        return action.filter { matchesAction(this@ScheduleListViewModel, it) }
            .map { wrapAction(it) }
            .onErrorResumeNext(Observable.empty())
    }
}
