/*
 * Builds the Today carousel cards as a flow that changes with the attendee's authentication state.
 * A state flow seeded from agendaSettings feeds flatMapLatest, which picks either the logged-in
 * cards (recent schedule items plus a link card) or a single login card. While the flow is
 * collected, this object is registered on EventBus so the login and logout handlers can refresh
 * that state. Completion unregisters it.
 */
package app.today2

import actions.integration.domain.ActionsUseCase
import app.schedule4.AgendaSettingsProvider
import app.sync.AttendeeApi
import app.bus.EventBus
import io.Subscribe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import schedule2.AuthenticationState
import schedule2.NamedScheduleItem
import app.schedule5.DefaultScheduleSessionItem

open class TodayCarouselUseCase(
    private val semantics: TodaySemantics,
    private val authUseCase: AgendaSettingsProvider,
    private val todaySessionUseCase: TodayCarouselSessionsUseCase
) {
    open fun getCarouselCards(actionsUseCase: ActionsUseCase<NamedScheduleItem>): Flow<List<TodayCard>> {
        // flatMapLatest cancels the previous card flow whenever the auth state changes, so only
        // cards for the current state are emitted.
        return getAuthState().flatMapLatest {
            when (it) {
                AuthenticationState.AUTHENTICATED -> getLoggedInCards(actionsUseCase)
                AuthenticationState.NOT_AUTHENTICATED,
                AuthenticationState.REQUESTED,
                AuthenticationState.AUTHENTICATING -> getLoggedOutCards()
            }
        }
            .distinctUntilChanged()
            // Login and logout events are only received while the cards are being collected.
            .onStart {
                withContext(Dispatchers.Main) {
                    EventBus.register(this@TodayCarouselUseCase)
                    // The setting is re-read here because login or logout events sent while
                    // unregistered would otherwise leave a stale value.
                    authStateFlow.value = authUseCase.agendaSettings
                }
            }
            .onCompletion {
                // NonCancellable lets the unregister call run even when the collector was
                // cancelled.
                withContext(NonCancellable + Dispatchers.Main) {
                    EventBus.unregister(this@TodayCarouselUseCase)
                }
            }
    }

    protected fun getAuthState() = authStateFlow

    protected open fun getLoggedInCards(actionsUseCase: ActionsUseCase<NamedScheduleItem>): Flow<List<TodayCard>> {
        // combine emits only after both sources have emitted once. The link card flow emits a
        // single value, so each new items list produces a new card list.
        return combine(
            flow {
                emit(
                    LinkCard(
                        header = semantics.scheduleCardHeader,
                        body = semantics.scheduleCardBody,
                        action = semantics.scheduleCardActionText
                    )
                )
            },
            todaySessionUseCase.getAllItems(actionsUseCase)
        ) { scheduleCard, items ->
            items.sortedByDescending { it.timeStart }
                .take(4)
                .map {
                    // Session items get their own card type and every other item falls back to
                    // ScheduleCard.
                    if (it is DefaultScheduleSessionItem) {
                        SessionCard(it)
                    } else {
                        ScheduleCard(it)
                    }
                } + scheduleCard
        }
    }

    protected open fun getLoggedOutCards(): Flow<List<TodayCard>> {
        return flowOf(
            listOf(
                GenericCard(
                    header = semantics.loginCardHeader,
                    body = semantics.loginCardBody,
                    action = semantics.loginCardActionText
                )
            )
        )
    }

    @Subscribe
    fun onAttendeeLogin(event: AttendeeApi.LoginEvent) {
        authStateFlow.value = authUseCase.agendaSettings
    }

    @Subscribe
    fun onAttendeeLogout(event: AttendeeApi.LogoutEvent) {
        authStateFlow.value = authUseCase.agendaSettings
    }

    /**
     * Because the value is lazy, authUseCase is read on first access rather than during
     * construction.
     */
    private val authStateFlow by lazy {
        MutableStateFlow(authUseCase.agendaSettings)
    }
}
