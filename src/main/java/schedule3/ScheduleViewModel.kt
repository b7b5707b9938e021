/*
 * Builds the schedule screen state. An Idle intent loads all sessions once and splits them into a
 * day list and a page list, while position, action and auth intents give smaller partial changes
 * that the base class folds into ScheduleViewState. The seed state lives in a mutable field, so
 * applyInit must run before the state stream is first requested if its query is to seed the scan
 * and filter the load. Action intents run the action, pass each result to the session use case and
 * keep only the actions the registry can handle.
 */
package schedule3

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import action2.ActionRegistryHolder
import action2.canHandle
import app.action.AppAction
import app.schedule.AppComponent
import app.schedule.state.ScheduleViewAction
import app.schedule.state.ScheduleViewState
import actions.integration.domain.ActionInvocationUseCase
import actions.integration.domain.ActionsUseCase
import app.sessions.SessionFetcher
import app.sessions.StatusListConverter
import app.sessions.SessionListConverter
import app.schedule4.AgendaSettingsProvider
import app.schedule4.SessionListTransformer
import calendar.NextTimeFinder
import calendar.PositionUpdater
import calendar.PageEntry
import schedule.ScheduleDataViewModel
import app.schedule5.Schedulable
import schedule.EventDayViewModel
import schedule.SchedulePageViewModel
import schedule.model.ScheduleFilter
import navigation4.ListQuery
import schedule2.NamedScheduleItem
import action3.Action2
import action3.ActionRegistry
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.withLatestFrom
import java.time.ZonedDateTime

open class ScheduleViewModel(
    actionComponent: ActionRegistryHolder,
    scheduleAppComponent: AppComponent,
    transformer: SchedulePageMapper
) : ScheduleBaseViewModel(scheduleAppComponent, transformer) {
    protected val actionRepository: ActionRegistry = actionComponent.registry
    protected val pages: ActionsUseCase<NamedScheduleItem> = scheduleAppComponent.sessionLoader
    private val actionInvocationUseCase: ActionInvocationUseCase = actionComponent.createDialogFactory()
    private var extraSubscription: Disposable? = null
    /**
     * Idle is the start intent, so the full load begins as soon as the state stream is first
     * subscribed.
     */
    override val initialIntent: AppAction = AppAction.Idle
    private var viewState: ScheduleViewState = ScheduleViewState(
        loading = true
    )

    /**
     * Reads the mutable viewState on each access, so the value depends on whether applyInit or
     * setViewState ran first.
     */
    override val initialState: ScheduleViewState
        get() = viewState

    open fun setViewState(state: ScheduleViewState) {
        viewState = state
    }

    private fun isActionVisible(
        viewModel: ScheduleViewModel,
        action: Action2
    ): Boolean = canHandle(viewModel.actionRepository, action)

    private fun wrapAction(action: Action2): ScheduleViewAction =
        ScheduleViewAction.AddTakeOverAction(action)

    private fun mapDays(
        viewModel: ScheduleViewModel,
        days: List<Schedulable>
    ): List<EventDayViewModel> = days.map { viewModel.transformer.createEventDay(it) }

    /**
     * An empty page list gives StopLoadingViewAction even when days exist. Otherwise Data carries
     * the days and pages, a position updater built with no entry, and the agenda settings read at
     * this moment.
     */
    private fun buildScheduleState(
        viewModel: ScheduleViewModel,
        authUseCase: AgendaSettingsProvider,
        pageAndDays: Pair<List<@JvmSuppressWildcards SchedulePageViewModel>, List<@JvmSuppressWildcards EventDayViewModel>>
    ): ScheduleViewAction {
        val pageList = pageAndDays.first
        val daysList = pageAndDays.second

        return if (pageList.isEmpty()) {
            ScheduleViewAction.StopLoadingViewAction()
        } else {
            val dataViewModel = ScheduleDataViewModel(daysList, pageList)
            val positionData = viewModel.createPositionUpdater(null)
            val authState = authUseCase.agendaSettings
            ScheduleViewAction.Data(dataViewModel, positionData, authState)
        }
    }

    private fun toErrorState(error: Throwable): ScheduleViewAction = ScheduleViewAction.Error(error)

    private fun loadPageAt(
        viewModel: ScheduleViewModel,
        intent: AppAction.UpdatePosition
    ): Observable<ScheduleViewAction> =
        Observable.just(ScheduleViewAction.Position(viewModel.createPositionUpdater(intent.position)))

    protected open fun handleStateChange(intent: AppAction.AuthChange): Observable<ScheduleViewAction> =
        Observable.just(ScheduleViewAction.AuthStateChange(intent.state))

    /**
     * Takes the current time in the configured time zone on each call. scheduleConfig must be
     * non-null here, because the !! throws otherwise.
     */
    protected open fun createPositionUpdater(entry: PageEntry?): PositionUpdater =
        PositionUpdater(NextTimeFinder(ZonedDateTime.now(scheduleAppComponent.scheduleConfig!!.getTimeZone())), entry)

    /**
     * refCount(2) connects the execution only after both the pages use case and the returned
     * stream subscribe, so one run feeds both, and it disconnects when both are gone. An error
     * ends the returned stream without emitting anything.
     */
    protected open fun invokeAction(actionModel: Action2): Observable<ScheduleViewAction> {
        val action: Observable<Action2> = actionInvocationUseCase.execute(actionModel).publish().refCount(2)
        action.subscribe(pages)
        return action.filter { isActionVisible(this, it) }.map { wrapAction(it) }
            .onErrorResumeNext(Observable.empty())
    }

    protected open fun loadAllPages(): Observable<ScheduleViewAction> {
        val allTemporalItemsUseCase: SessionFetcher = scheduleAppComponent.sessionMapper
        val repository: SessionListConverter = scheduleAppComponent.sessionRepository
        // The filter comes from the query stored by applyInit and is read when this load runs.
        // With no query, createSessionMapper receives null.
        val query: ListQuery? = initialState.initializer
        val factory: ScheduleFilter? = query?.filter
        val sessionInfoMapper: StatusListConverter = scheduleAppComponent.createSessionMapper(factory)
        val splitter: SessionListTransformer = scheduleAppComponent.router
        val authUseCase: AgendaSettingsProvider = scheduleAppComponent.agendaSettingsProvider
        // Shared between the page and the day streams below
        val sideEffects = allTemporalItemsUseCase.fetchSessions().replay(1).refCount()
        val allDays = sideEffects
            .compose(splitter)
            .map { mapDays(this, it) }
        val allPages = sideEffects.compose(repository).compose(pages).compose(sessionInfoMapper).compose(transformer.getPagesTransformer())
        // Emits only for page lists that arrive once at least one day list exists, and pairs each
        // with the newest day list.
        return allPages.withLatestFrom(allDays)
            .map { buildScheduleState(this, authUseCase, it) }
            .startWith(ScheduleViewAction.StartLoadingAction()).onErrorReturn {
            toErrorState(
                it
            )
        }
    }

    override fun processIntent(intent: AppAction): Observable<ScheduleViewAction> {
        val intentFlow = when (intent) {
            is AppAction.Idle -> loadAllPages()
            is AppAction.UpdatePosition -> updatePosition(intent)
            is AppAction.Action -> invokeAction(intent.actionModel)
            is AppAction.ConsumeTakeOverAction -> invokeAndTakeOver(intent)
            is AppAction.AuthChange -> handleStateChange(intent)
        }

        return intentFlow.subscribeOn(Schedulers.io())
    }

    protected open fun invokeAndTakeOver(intent: AppAction.ConsumeTakeOverAction): Observable<ScheduleViewAction> {
        return invokeAction(intent.nextAction).startWith(
            ScheduleViewAction.TakeOverActionConsumed(
                intent.takeOverAction
            )
        )
    }

    /**
     * defer delays loadPageAt, and with it the current-time read in createPositionUpdater, until
     * subscription instead of stream assembly.
     */
    protected open fun updatePosition(intent: AppAction.UpdatePosition): Observable<ScheduleViewAction> =
        Observable.defer { loadPageAt(this, intent) }

    /**
     * Disposes the pages use case. The base dispose handles the state stream's connection.
     */
    override fun dispose() {
        super.dispose()
        pages.dispose()
        extraSubscription?.dispose()
    }

    /**
     * Stores the query in the seed state. It affects only a state stream or a load started after
     * this call.
     */
    override fun applyInit(init: ListQuery) {
        setViewState(
            initialState.copy(
                initializer = init
            )
        )
    }
}
