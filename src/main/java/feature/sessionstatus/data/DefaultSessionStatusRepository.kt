/*
 * Keeps locally stored session statuses fresh and serves them as Rx streams. Every refresh
 * request, whether from construction, a status query or an attendee sync start event, goes to one
 * actor. The actor runs fetchRemote for each request in turn, so fetches never overlap.
 * fetchRemote downloads only when shouldFetchRemote allows it, saves the sessions to the local
 * source, then records the sync time and schedule database version that gate the next fetch.
 */
package feature.sessionstatus.data

import app.bus.EventBus
import app.sync.AttendeeApi
import app.sync.SyncPrefs
import app.util.AppLog
import app.util.AppUtil
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.pritelor.core.model.ObjectIdentifier
import io.Subscribe
import io.reactivex.Observable
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.rxObservable
import session.SessionComponent
import session.SessionStatusConfig

open class DefaultSessionStatusRepository(private val product: CoreModel,
                                          private val localSource: SessionStatusLocalSource,
                                          private val coroutineScope: CoroutineScope) : SessionStatusRepository {

    /**
     * Created on first use; the actor handles requests one at a time in arrival order.
     */
    private val remoteActor by lazy { createRemoteActor() }
    /**
     * Attached to each launch that sends a request, so an uncaught failure there is only logged.
     */
    val exceptionHandler: CoroutineExceptionHandler = SyncExceptionHandler()

    init {
        // Registration and the first refresh request both run on the UI thread, and that first
        // send is what creates the actor.
        AppUtil.runOnUiThread {
            EventBus.register(this)
            coroutineScope.launch(exceptionHandler) {
                remoteActor.send(SyncRequest())
            }
        }
    }

    /**
     * Starts a refresh without waiting for it, then emits whatever the local source holds at
     * subscription and completes, so the result may predate that refresh.
     */
    override fun getStatuses(ids: List<ObjectIdentifier>): Observable<List<Pair<ObjectIdentifier, String>>> {
        updateSessionStatuses()
        return rxObservable<List<Pair<ObjectIdentifier, String>>> {
            send(localSource.loadStatuses(ids))
        }
    }

    override fun updateSessionStatuses() {
        coroutineScope.launch(exceptionHandler) {
            remoteActor.send(SyncRequest())
        }
    }

    /**
     * Overridable so subclasses can supply another channel; each request's completion is set to
     * true after fetchRemote returns, or failed with whatever it threw.
     */
    protected open fun createRemoteActor(): SendChannel<SyncRequest> = coroutineScope.actor<SyncRequest> {
        for (request in channel) {
            try {
                fetchRemote()
                request.completion.complete(true)
            } catch (ex: Throwable) {
                request.completion.completeExceptionally(ex)
            }
        }
    }

    protected suspend fun fetchRemote() {
        if (!shouldFetchRemote()) {
            return
        }
        try {
            val sessionSource = product.getComponent(SessionComponent::class.java).sessionState
            if (sessionSource == null) {
                AppLog.error(TAG, "shouldFetchRemote() returned true but no SessionStatusService found")
                return
            }
            // The prefs are written only after the save succeeds, so a failed load or save leaves
            // the old markers and the next request tries again.
            localSource.saveSessions(sessionSource.load())
            val attendeeDatabase = SyncPrefs
            attendeeDatabase.putPref("proxy_session_status_last_sync", System.currentTimeMillis())
            attendeeDatabase.putPref("proxy_session_status_sync_db_version", product.getComponent(AppInfoProvider::class.java).appInfo.scheduleDatabaseVersion)
        } catch (e: Exception) {
            AppLog.verboseWithError(TAG, "Caught exception during remote fetch", e)
        }
    }

    /**
     * Fetch when the feature is on and either the stored schedule database version is older than
     * the current one or the update interval, in seconds, has passed. E.g. with interval 300 and
     * last sync at 1,000,000 ms, fetch once the clock reaches 1,300,000 ms; with the default last
     * sync of 0, the time check passes as soon as the clock exceeds the interval in ms.
     */
    private fun shouldFetchRemote(): Boolean {
        val sessionStatusConfig = SessionStatusConfig()
        if (!sessionStatusConfig.proxyUsesSessionStatus) {
            return false
        }
        val attendeeDatabase = SyncPrefs
        val lastSync = attendeeDatabase.getPref("proxy_session_status_last_sync", 0L) as Long
        val lastDbVersion = attendeeDatabase.getPref("proxy_session_status_sync_db_version", -1) as Int
        val appInfo = product.getComponent(AppInfoProvider::class.java).appInfo
        if (lastDbVersion < appInfo.scheduleDatabaseVersion) {
            return true
        }
        return lastSync + sessionStatusConfig.sessionStatusUpdateInterval * 1000 <= System.currentTimeMillis()
    }

    /**
     * Logs only the exception message at verbose level; the stack trace is dropped.
     */
    private class SyncExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppLog.verbose(TAG, "Caught exception during background sync: ${exception.message}")
        }
    }

    /**
     * Each attendee sync start queues a status refresh, still subject to shouldFetchRemote.
     */
    @Subscribe
    open fun onAttendeeSyncAllData(syncAllData: AttendeeApi.SyncStartedEvent) {
        updateSessionStatuses()
    }

    /**
     * Carries a deferred that the actor completes once its fetch finishes.
     */
    protected class SyncRequest {
        val completion = CompletableDeferred<Boolean>()
    }

    companion object {

        private const val TAG = "DefaultSessionStatusRepository"
    }
}
