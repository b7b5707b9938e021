package app.event

import app.multievent.MultiEventComponent
import app.clusterapi.EventDTO
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.DebugSettings
import com.pritelor.core.user.UserManager
import io.reactivex.Single
import io.reactivex.SingleEmitter
import app.analytics.AnalyticsComponent
import app.config.SemanticStrings
import ur.AppStateRefresher
import app.sync.AttendeeApi
import app.sync.ExternalAttendeeApi
import app.sync.FavoriteSyncApi
import app.util.AppLog
import snackbar.SnackbarBuilder
import java.time.ZonedDateTime

/**
 * Default implementation of [EventAccessor] that handles event selection and access control.
 *
 * This use case manages the complete lifecycle of event access:
 * - Event selection from list or code entry
 * - Access validation (active state, version requirements)
 * - Data synchronization triggers
 * - Attendee API configuration
 * - State persistence and tracking
 *
 * Reactive using RxJava for asynchronous operations.
 *
 * @property component Main event component for data access
 * @property appInfoProvider App configuration information
 * @property analyticsComponent Analytics tracking component
 * @property userManager User session management
 * @property isEventPickerEnabled Whether event picker UI is enabled
 */
open class DefaultEventSelectionUseCase(
        private val component: MultiEventComponent,
        private val appInfoProvider: AppInfoProvider,
        private val analyticsComponent: AnalyticsComponent,
        private val userManager: UserManager,
        private val isEventPickerEnabled: Boolean
) : EventAccessor {

    /**
     * Clears current event selection.
     * Resets the database reference to trigger re-selection.
     */
    override fun clear() {
        appInfoProvider.setCurrentDbName(null)
    }

    /**
     * Observes the result of event selection or validation.
     * Behavior depends on `isEventPickerEnabled`:
     * - If `true`: Selects the first event in the list that does not require private access.
     * - If `false`: performs a one-time check of the stored event code.
     */
    override fun observeResult(): Single<EventAccessResult> {
        // Without the picker only the stored code is checked; a null or empty one is invalid right
        // away.
        return if (!isEventPickerEnabled) {
            val code = getStoredEventCode()
            if (code.isNullOrEmpty()) Single.just(EventAccessResult.ErrorInvalidEvent)
            else checkEvent(code)
        } else {
            // With the picker the first public event is selected. If none exists, firstOrError
            // emits NoSuchElementException instead of a result.
            component
                    .createFilter()
                    .getEvents()
                    .filter(::isNotExcluded) // Exclude private events
                    .firstOrError() // Take the first remaining event
                    .flatMap(::selectEventFromList)
        }
    }

    /**
     * Validates and selects an event by its code.
     */
    override fun checkEvent(eventCode: String?): Single<EventAccessResult> {
        val storedCode = getStoredEventCode()

        if (eventCode.isNullOrEmpty()) {
            return Single.just(EventAccessResult.ErrorInvalidEvent)
        }

        // Only allowed to select an event other than the stored if the picker is enabled
        if (!isEventPickerEnabled && eventCode != storedCode) {
            // Without the picker a different code is never honoured, so this retries with the
            // stored code. A null stored code becomes "" and the retry returns ErrorInvalidEvent
            // at the empty check, so the recursion goes at most one level deep.
            return checkEvent(storedCode ?: "")
        }

        return component
                .createFilter()
                .observeEvent(eventCode)
                .firstOrError()
                .flatMap(::selectEventForCode)
    }

    override fun isLoading(): Boolean {
        val state = component.createCatalog().state.value
        val hasInvisibleEvents =
                state.eventCount > 0 && state.publicEventCount != state.eventCount

        val isSingleEventScenario =
                state.publicEventCount == 1 && state.eventCount == 1

        // With the picker disabled this is always false. With it enabled, loading is reported
        // unless exactly one event exists and it is public; zero events also count as loading,
        // since the single-event check fails.
        return isEventPickerEnabled && (hasInvisibleEvents || !isSingleEventScenario)
    }

    /**
     * Checks if event is visible in the list.
     * Events are excluded if they require private access.
     */
    private fun isNotExcluded(event: EventDTO): Boolean = !event.hasPrivateAccess

    /**
     * Selection flow when choosing from the event list.
     * Similar to [selectEventForCode] but intended for UI list selection.
     */
    private fun selectEventFromList(event: EventDTO): Single<EventAccessResult> =
            handleEventSelection(event)

    /**
     * Selection flow for code-based event selection.
     */
    private fun selectEventForCode(event: EventDTO): Single<EventAccessResult> =
            handleEventSelection(event)

    /**
     * Core logic for validating an event and initializing the session.
     * Checks:
     * 1. Event Activity Status
     * 2. App Version Compatibility
     * 3. Event Initialization (if it differs from the current event)
     * 4. Attendee API Configuration
     */
    protected open fun handleEventSelection(event: EventDTO): Single<EventAccessResult> = when {
        // Check event active status
        !isEventAllowed(event) -> {
            // A rejected event drops the current database name, so an event selected earlier is no
            // longer current after a failed check.
            clear()
            // An event that is not allowed is classed by its end time only: past if it has already
            // ended, otherwise upcoming, even while it is running.
            if (event.endDateTime.isBefore(ZonedDateTime.now())) {
                Single.just(EventAccessResult.ErrorPastEvent)
            } else {
                Single.just(EventAccessResult.ErrorUpcomingEvent)
            }
        }
        // Check minimum app version
        isAppUpgradeRequired(event) -> Single.just(EventAccessResult.ErrorAppUpgradeRequired)
        // Event valid; proceed with selection if new, or simple refresh if same
        event.id != getSelectedEventCode() -> {
            // Order matters here: the new database name is stored before the filter selection and
            // the app state refresh, which presumably read the current event.
            storeEventSelection(event)
            markEventAsSelected(event)
            refreshAppState()

            // Tracking and the favorites reset run after the refresh, and the attendee API is set
            // up last. Its Boolean result is discarded, so a successful selection always ends in
            // Complete.
            trackEventSelection()
            resetSessionState()
            configureAttendeeApi().map(::mapToCompleteResult)
        }
        // Event same as current
        else -> Single.just(EventAccessResult.Complete)
    }

    /**
     * Checks if the event is active or available.
     */
    protected open fun isEventAllowed(event: EventDTO): Boolean =
            event.isActive || DebugSettings.getInstance().showComingSoonEvents

    /**
     * Verifies if the current app version is sufficient for the event.
     */
    protected open fun isAppUpgradeRequired(event: EventDTO): Boolean =
            component.createItemCache().isUpgradeRequired(event)

    protected open fun getSelectedEventCode(): String? = appInfoProvider.appInfo.eventCode

    protected open fun getStoredEventCode(): String? = appInfoProvider.defaultDbName

    protected open fun markEventAsSelected(item: EventDTO) {
        // The completion is subscribed without waiting, so selection goes on before this finishes,
        // and any error from it is only logged here.
        component.createFilter().eventAccessed(item).subscribe({}, { e ->
            AppLog.verbose(TAG, "Error in markEventAsSelected ${e.message}")
        })
    }

    protected open fun storeEventSelection(item: EventDTO) {
        appInfoProvider.setCurrentDbName(item.id)
    }

    protected open fun refreshAppState() {
        AppStateRefresher.getInstance().refresh()
    }

    protected open fun trackEventSelection() {
        analyticsComponent.analyticsManager.trackUser(userManager.session)
    }

    /**
     * Configures the external attendee API for the session.
     */
    protected open fun configureAttendeeApi(): Single<Boolean> {
        // Clear the cached attendee API before inspecting the current instance
        AttendeeApi.clearCache()
        // Any exception while inspecting the attendee API is logged and treated as success, so
        // selection is never blocked by it.
        return try {
            val attendeeApi = AttendeeApi.getInstance()
            when {
                // if ExternalAttendeeApi then we check attendee configured,
                // otherwise continue ordinarily
                attendeeApi is ExternalAttendeeApi &&
                        !attendeeApi.hasSyncToken() &&
                        attendeeApi.hasExternalUserId() ->
                        Single.create { emitAttendeeConfigured(attendeeApi, it) }
                else -> Single.just(true)
            }
        } catch (e: Exception) {
            // The message is logged at verbose level only, so these failures are easy to miss.
            AppLog.verbose(TAG, "Error in configureAttendeeApi ${e.message}")
            Single.just(true)
        }
    }

    /**
     * The Boolean is ignored; any value maps to Complete.
     */
    private fun mapToCompleteResult(it: Boolean) = EventAccessResult.Complete

    private fun emitAttendeeConfigured(attendeeApi: AttendeeApi, emitter: SingleEmitter<Boolean>) {
        (attendeeApi as ExternalAttendeeApi).checkAttendeeOptIn { optedIn: Boolean? ->
            resetAndEmitResult(emitter, optedIn)
        }
    }

    /**
     * Emits the result once the attendee opt-in is checked. If the opt-in is false, logs out
     * and shows a login error message; the emitted result is always true.
     */
    private fun resetAndEmitResult(emitter: SingleEmitter<Boolean>, optedIn: Boolean?) {
        // A null opt-in result is treated like true: no logout and no message.
        if (optedIn != null && !optedIn) {
            AttendeeApi.getInstance().logout()
            SnackbarBuilder.create().message(SemanticStrings.getLoginErrorGenericMessage()).show()
        }
        // True is emitted even after logout, so an opt-in refusal never fails the selection.
        emitter.onSuccess(true)
    }

    protected open fun resetSessionState() {
        FavoriteSyncApi.reset()
    }

    companion object {
        private const val TAG = "DefaultEventSelectionUseCase"
    }
}
