/*
 * Drives the Today screen's state from user intents through a reducer pipeline. Intents come from
 * a state flow that starts with LoadAction and from a queue fed by onIntent. Each intent becomes a
 * flow of reducers. Those flows run concurrently, and each reducer is applied in turn to the
 * running TodayState, which is published on stateFlow. A load creates the action use cases that
 * invokeAction later needs, so actions sent before the first load produce no reducers.
 */
package today

import action2.canHandle
import actions.integration.domain.ActionInvocationUseCase
import actions.integration.domain.ActionsUseCase
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.schedule.state.RenderState
import app.schedule4.AgendaSettingsProvider
import app.today2.TodayCarouselUseCase
import app.today2.TodayGreetingUseCase
import app.today2.TodaySessionListUseCase
import com.pritelor.library.feature.today.view.ScreenAction
import com.pritelor.library.feature.today.view.ScreenAction.AuthChangeAction
import com.pritelor.library.feature.today.view.ScreenAction.ClearEphemeralAction
import com.pritelor.library.feature.today.view.ScreenAction.ConsumeTakeOverAction
import com.pritelor.library.feature.today.view.ScreenAction.DeepLinkAction2
import com.pritelor.library.feature.today.view.ScreenAction.ExecuteAction
import com.pritelor.library.feature.today.view.ScreenAction.LayoutMode
import com.pritelor.library.feature.today.view.ScreenAction.LoadAction
import action3.Action2
import action3.ActionRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import schedule.ScheduleItem
import schedule2.AuthenticationState
import schedule2.NamedScheduleItem
import schedule3.SchedulePageMapper

/**
 * Immutable screen state; reducers only ever produce changed copies of it.
 */
data class TodayState(
    val authState: AuthenticationState = AuthenticationState.NOT_AUTHENTICATED,
    val header: TodayHeaderVM = TodayHeaderVM(),
    val list: List<ScheduleItem> = emptyList(),
    val deepLink: Uri? = null,
    val takeOverRenderState: RenderState = RenderState.Idle
)

class TodayViewModel(
    authUseCase: AgendaSettingsProvider,
    private val greetingUseCase: TodayGreetingUseCase,
    private val carouselUseCase: TodayCarouselUseCase,
    internal val carouselTransformer: TodayListMapper,
    private val listUseCase: TodaySessionListUseCase,
    internal val listTransformer: SchedulePageMapper,
    private val actionRegistry: ActionRegistry,
    private val actionInvocationUseCase: ActionInvocationUseCase,
    private val actionUseCaseProvider: () -> ActionsUseCase<NamedScheduleItem>
) : ViewModel() {

    /**
     * Written by loadFlow on each load and read by invokeAction, so actions go to the use cases of
     * the most recent load.
     */
    private var carouselActionsUseCase: ActionsUseCase<NamedScheduleItem>? = null
    private var listActionsUseCase: ActionsUseCase<NamedScheduleItem>? = null

    /**
     * The agenda settings value is passed as the first constructor argument, so it becomes the
     * initial authState.
     */
    internal val initialState = TodayState(authUseCase.agendaSettings)

    /**
     * Starts as LoadAction, so the first load begins as soon as init starts collecting.
     */
    internal val intents = MutableStateFlow<ScreenAction>(LoadAction)
    internal val stateFlow = MutableStateFlow(initialState)

    // Intents sent through onIntent are queued here so none is dropped or conflated.
    private val intentChannel = Channel<ScreenAction>(Channel.UNLIMITED)
    /**
     * Counts load starts; each load remembers its own number and stops once the counter moves past
     * it.
     */
    private val loadGeneration = MutableStateFlow(0)

    init {
        // scan emits initialState before any reducer runs, so collectors first see the defaults.
        viewModelScope.launch(Dispatchers.Main) {
            // Each intent becomes a flow of reducers; flatMapMerge runs these flows concurrently,
            // so reducers from a long-lived load flow interleave with later intents instead of
            // being cancelled by them, until a newer load replaces it.
            merge(intents, intentChannel.receiveAsFlow()).filterNotNull()
                .flatMapMerge { intent ->
                    when (intent) {
                        is ClearEphemeralAction -> resetFlow()
                        is LoadAction -> latestLoadFlow()
                        is AuthChangeAction -> authFlow(intent.state)
                        is DeepLinkAction2 -> deepLinkFlow(intent.uri)
                        is ExecuteAction -> invokeAction(intent.actionModel, intent.source)
                        is ConsumeTakeOverAction -> takeOverFlow(intent)
                    }
                }
                .scan(initialState) { oldState, reducer -> reducer(oldState) }
                .collect { newState -> stateFlow.value = newState }
        }
    }

    /**
     * Read-only view of stateFlow for observers.
     */
    val state: Flow<TodayState>
        get() = stateFlow

    /**
     * Each call sends its intent on its own coroutine, and the unlimited channel means the send
     * never suspends for lack of room.
     */
    fun onIntent(intent: ScreenAction) {
        viewModelScope.launch(Dispatchers.Main) {
            intentChannel.send(intent)
        }
    }

    /**
     * Example: the first load takes generation 1. A later load sets the counter to 2, so the first
     * load's stopSignal emits null and takeWhile ends it. The counter's current value equals the
     * load's own number when collection starts, so that value passes no null through.
     */
    private fun latestLoadFlow(): Flow<(TodayState) -> TodayState> {
        val generation = loadGeneration.value + 1
        loadGeneration.value = generation
        val stopSignal = loadGeneration.filter { it != generation }.map { null }
        return merge<((TodayState) -> TodayState)?>(loadFlow(), stopSignal)
            .takeWhile { it != null }
            .filterNotNull()
    }

    /**
     * Emits a single reducer that replaces only authState.
     */
    internal fun authFlow(authState: AuthenticationState): Flow<(TodayState) -> TodayState> {
        return flowOf({ old -> old.copy(authState = authState) })
    }

    /**
     * Clears the one-shot deep link once it has been handled.
     */
    internal fun resetFlow(): Flow<(TodayState) -> TodayState> {
        return flowOf({ old -> old.copy(deepLink = null) })
    }

    /**
     * Emits a single reducer that stores the deep link for the screen to consume.
     */
    internal fun deepLinkFlow(uri: Uri): Flow<(TodayState) -> TodayState> {
        return flowOf({ old -> old.copy(deepLink = uri) })
    }

    /**
     * Returns an empty flow if no load has created the action use cases yet.
     */
    internal fun invokeAction(action: Action2, layoutMode: LayoutMode): Flow<(TodayState) -> TodayState> {
        return if (carouselActionsUseCase == null || listActionsUseCase == null) {
            emptyFlow()
        } else {
            // The layout mode selects which load-created use case receives the action results.
            val actionsUseCase = when (layoutMode) {
                LayoutMode.Carousel -> carouselActionsUseCase!!
                LayoutMode.List -> listActionsUseCase!!
            }
            // The shared stream waits for two subscribers: the actions use case and the returned flow
            actionInvocationUseCase
                .execute(action)
                .publish()
                .autoConnect(2)
                .also { it.subscribe(actionsUseCase) }
                .filter { canHandle(actionRegistry, it) }
                .asFlow()
                .map { action -> ItemUpdateReducer(action, layoutMode) }
        }

    }

    /**
     * Each call replaces both action use cases with new instances from the provider. A repeated
     * header greeting is dropped before it becomes a reducer.
     */
    internal fun loadFlow(): Flow<(TodayState) -> TodayState> {
        val headerFlow = ReducerFlow(greetingUseCase.getGreeting().distinctUntilChanged())

        carouselActionsUseCase = actionUseCaseProvider.invoke()
        val cardFlow = ListReducerFlow(
            CellListFlow(carouselUseCase.getCarouselCards(carouselActionsUseCase!!), this)
        )

        listActionsUseCase = actionUseCaseProvider.invoke()
        val listFlow = ListStateFlow(
            MapToListFlow(listUseCase.getAllItems(listActionsUseCase!!), this)
        )

        // The header, carousel and list reducers interleave in whatever order their sources emit.
        return merge(headerFlow, cardFlow, listFlow)
    }

    /**
     * A null source skips invoking nextAction. TakeOverActionConsumer(action) still runs first as
     * the onStart block.
     */
    internal fun takeOverFlow(action: ConsumeTakeOverAction): Flow<(TodayState) -> TodayState> {
        val mutateState: Flow<(TodayState) -> TodayState> =
            action.source?.let { source ->
                invokeAction(
                    action = action.nextAction,
                    layoutMode = source
                )
            } ?: emptyFlow()
        return mutateState.onStart(TakeOverActionConsumer(action))
    }
}
