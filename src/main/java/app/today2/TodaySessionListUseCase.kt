package app.today2

import action3.Action
import io.Subscribe
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import actions.integration.domain.ActionsUseCase
import app.bus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.withContext
import app.sessions.ScheduleGrouper
import app.sessions.SessionFetcher
import app.sessions.SessionListConverter
import schedule2.AuthenticationState
import schedule2.NamedScheduleItem
import schedule2.ScheduleGroup
import schedule2.ScheduleItem
import app.schedule4.ActionFilterTransformer
import app.schedule4.AgendaSettingsProvider
import app.sync.AttendeeApi

open class TodaySessionListUseCase(
    protected val semantics: TodaySemantics,
    protected val authUseCase: AgendaSettingsProvider,
    private val allTemporalItemsUseCase: SessionFetcher,
    private val extraDataUseCase: SessionListConverter,
    private val actionActivePredicates: () -> Set<Action>,
    private val currentTimeFlow: CurrentTimeSource,
    private val grouper: ScheduleGrouper = TodaySessionGrouper(semantics) { currentTimeFlow.currentTime }
) {

    protected val authStateFlow: MutableStateFlow<AuthenticationState> by lazy {
        MutableStateFlow(authUseCase.agendaSettings)
    }

    fun getAllItems(actionsUseCase: ActionsUseCase<NamedScheduleItem>): Flow<Map<ScheduleGroup, List<ScheduleItem>>> {

        return authStateFlow.flatMapLatest { authState ->
            when (authState) {
                AuthenticationState.NOT_AUTHENTICATED,
                AuthenticationState.REQUESTED,
                AuthenticationState.AUTHENTICATING -> sessionsLoggedOut()
                AuthenticationState.AUTHENTICATED -> sessionsLoggedIn(actionsUseCase)
            }
        }.onStart {
            // Listen for login/logout events only while the flow is being collected
            withContext(Dispatchers.Main) {
                EventBus.register(this@TodaySessionListUseCase)
                authStateFlow.value = authUseCase.agendaSettings
            }
        }.onCompletion {
            withContext(NonCancellable + Dispatchers.Main) {
                EventBus.unregister(this@TodaySessionListUseCase)
            }
        }

    }

    protected open fun sessionsLoggedIn(actionsUseCase: ActionsUseCase<NamedScheduleItem>): Flow<Map<ScheduleGroup, List<ScheduleItem>>> {
        val groupedItems = allTemporalItemsUseCase.fetchSessions()
            .asFlow()
            .combine(currentTimeFlow.flow()) { list, now ->
                // Keep items starting from now until the end of the next day
                val zone = now.zone
                val end = now.plusDays(2).truncatedTo(ChronoUnit.DAYS)
                list.filter {
                    val start = it.timeStart.toOffsetDateTime().atZoneSameInstant(zone)
                    start >= now && start < end
                }
            }
            .distinctUntilChanged()
            .asObservable()
            .compose(extraDataUseCase)
            .compose(actionsUseCase)
            .compose(ActionFilterTransformer(actionActivePredicates()))
            .compose(grouper)
        return groupedItems.asFlow()
    }

    protected open fun sessionsLoggedOut(): Flow<Map<ScheduleGroup, List<ScheduleItem>>> = currentTimeFlow.flow().map { currentTime: ZonedDateTime ->
        val today = currentTime.truncatedTo(ChronoUnit.DAYS)
        val todayLabel = semantics.listSectionTodayHeader
        val groupKey = TodaySessionListGroup(todayLabel, today)

        val emptyLabel = semantics.listSectionSignIn
        val emptyStub = TodaySessionListEmpty(emptyLabel, today)
        val emptyValue = listOf(emptyStub)
        val groupValue = emptyValue
        mapOf<ScheduleGroup, List<ScheduleItem>>(groupKey to groupValue)
    }

    @Subscribe
    fun onAttendeeLogin(event: AttendeeApi.LoginEvent) {
        authStateFlow.value = authUseCase.agendaSettings
    }

    @Subscribe
    fun onAttendeeLogout(event: AttendeeApi.LogoutEvent) {
        authStateFlow.value = authUseCase.agendaSettings
    }

}
