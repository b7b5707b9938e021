/*
 * Derives app-level foreground and background events from activity lifecycle events. subscribe
 * builds a single Rx pipeline. Raw states are logged, and BufferWithTimeout filters out the
 * configuration-change run. Start and stop states become +1 or -1, and a running sum counts the
 * started activities. A count above zero maps to STARTED. Only changes of that app state reach
 * trackLifecycle, which sends Application Opened or Application Backgrounded.
 */
package app.analytics2

import app.lifecycle.ActivityLifecycleTracker as ActivityMetrics
import app.lifecycle.ActivityLifecycleTracker.LifeCycle as State
import app.analytics.AnalyticsComponent
import app.util.AppLog
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal open class LifecycleUseCase(
    private val analyticsComponent: AnalyticsComponent,
    private val activityMetrics: ActivityMetrics
) {

    companion object {
        private const val TIMEOUT_MS = 5000L
    }

    /**
     * A complete run of these four states, each arriving within 5 seconds of the previous one, is
     * dropped, so a configuration change neither stops nor restarts the app.
     */
    private val lifecycleStates =
        listOf(State.STOPPED_CONFIG_CHANGE, State.DESTROYED, State.CREATED_SAVED, State.STARTED)

    private var subscription: Disposable? = null

    open fun subscribe() {
        // Later calls do nothing once a subscription exists, so the pipeline is built at most
        // once.
        if (subscription == null) {
            // scan has no seed, so the first delta is emitted as the first count. STARTED,
            // STARTED, STOPPED gives counts 1, 2, 1, which map to STARTED three times, so only one
            // Application Opened is sent.
            subscription = activityMetrics.events
                .doOnNext { logActivityLifecycle(it) }
                .lift(BufferWithTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS, lifecycleStates))
                .filter { isTrackedState(it) }
                .map { toCountDelta(it) }
                .scan { count, delta -> sumCounts(count, delta) }
                .distinctUntilChanged()
                .doOnNext { logActivityCount(it) }
                .map { toAppState(it) }
                .distinctUntilChanged()
                .doOnNext { logApplicationLifecycle(it) }
                .subscribeOn(Schedulers.computation())
                .subscribe({ dispatchLifecycle(it) }, { logError(it) })
        }
    }

    private fun logActivityLifecycle(data: State) {
        AppLog.warn("AnalyticsLifecycleUseCase", "Activity lifecycle: $data")
    }

    private fun isTrackedState(state: State): Boolean {
        return state == State.STARTED || state == State.STOPPED || state == State.STOPPED_CONFIG_CHANGE
    }

    // Started activities add one to the count, stopped ones remove one.
    private fun toCountDelta(state: State): Int {
        return when (state) {
            State.STARTED -> 1
            State.STOPPED, State.STOPPED_CONFIG_CHANGE -> -1
            else -> 0
        }
    }

    private fun sumCounts(count: Int, delta: Int): Int {
        return count + delta
    }

    private fun logActivityCount(count: Int) {
        AppLog.warn("AnalyticsLifecycleUseCase", "Activity count: $count")
    }

    private fun toAppState(count: Int): State {
        // A count of zero or below counts as background.
        return if (count > 0) State.STARTED else State.STOPPED
    }

    private fun logApplicationLifecycle(state: State) {
        AppLog.warn("AnalyticsLifecycleUseCase", "Application lifecycle: $state")
    }

    private fun dispatchLifecycle(state: State) {
        trackLifecycle(state)
    }

    private fun logError(throwable: Throwable) {
        AppLog.verbose("AnalyticsLifecycleUseCase", throwable.message)
    }

    private fun trackLifecycle(state: State) {
        // Other states produce no event, so only the two app states that toAppState emits are
        // tracked.
        when (state) {
            State.STARTED -> AppOpenedEvent()
            State.STOPPED -> AppBackgroundedEvent()
            else -> null
        }?.also {
            analyticsComponent.analyticsTrackUseCase.trackEvent(
                event = it
            )
        }
    }

    private class AppOpenedEvent : Event {
        override val name = "Application Opened"
        override val properties = emptyMap<String, Any>()
    }

    private class AppBackgroundedEvent : Event {
        override val name = "Application Backgrounded"
        override val properties = emptyMap<String, Any>()
    }
}
