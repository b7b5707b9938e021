package database.domain

import app.database.data.DatabaseManager
import app.database.data.DatabaseService
import app.sync.AttendeeApi
import app.util.AppUtil
import app.bus.EventBus
import app.progress.CopyStatus
import app.progress.CopyStatusHolder
import io.Subscribe
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DatabaseUpdateUseCase(
    scope: CoroutineScope,
    private val databaseManager: DatabaseManager,
    private val databaseService: DatabaseService,
    private val config: CleanupConfig,
    private val now: () -> Long
) {
    data class UpdateRequest(
        val group: String,
        val forceCheck: Boolean = false
    )

    data class UpdateState(
        val skipped: Boolean = false,
        val downloading: Boolean = false,
        val isCompleted: Boolean = false,
        val progress: CopyStatus = CopyStatusHolder.START,
        val error: Throwable? = null
    )

    private val currentRequest = MutableStateFlow<UpdateRequest?>(null)
    private val _state = MutableStateFlow<UpdateState?>(null)
    /**
     * The rendezvous channel makes send() suspend until the worker loop takes the request, so
     * requests run one at a time in arrival order.
     */
    private val pendingRequests = Channel<DeferredRequest>(Channel.RENDEZVOUS)
    private val lastCheckedTimes = mutableMapOf<String, Long>()

    val state: Flow<UpdateState?> get() = _state
    val isRunning: Boolean get() = _state.value != null

    init {
        AppUtil.runOnUiThread { EventBus.register(this) }
        scope.launch {
            for (request in pendingRequests) {
                currentRequest.value = request.request
                runUpdate(request)
                currentRequest.value = null
            }
        }
    }

    fun updateDatabase(request: UpdateRequest) = flow {
        val deferredRequest = DeferredRequest(request)
        // onCompletion clears the shared state even when the collector cancels. A caller that
        // stops collecting still resumes the worker through the inner onCompletion. The hand-off
        // and the wait for the flow are not cancelled: a caller cancelled once the worker has
        // taken its request still collects, which ends at the first emission and resumes the
        // worker.
        withContext(NonCancellable) {
            pendingRequests.send(deferredRequest)
            deferredRequest.deferred.await()
        }
            .onCompletion { _state.value = null }
            .collect {
                _state.value = it
                emit(it)
            }
    }

    /**
     * Suspends the worker loop until this request's flow finishes or is skipped. The flow is only
     * handed to the caller here, so the loop stays blocked until the caller collects it to
     * completion or cancellation.
     */
    private suspend fun runUpdate(deferredRequest: DeferredRequest): Unit = suspendCoroutine { cont ->
        val request = deferredRequest.request
        val lastChecked = lastCheckedTimes[request.group]
        // Skips when the last successful check for this group is younger than periodMillis. For
        // example, a check at 1000 with a period of 500 skips requests until now() passes 1500.
        // forceCheck bypasses this.
        if (!request.forceCheck && lastChecked != null && lastChecked + config.periodMillis > now()) {
            // Emit a skipped state as we do not need to check for updates
            deferredRequest.deferred.complete(flowOf(UpdateState(skipped = true)))
            cont.resume(Unit)
        } else {
            val updates = update(deferredRequest.request)
            deferredRequest
                .deferred.complete(
                    updates.onCompletion { error ->
                        if (error == null) {
                            // Records the check time only when the flow ends without error. A
                            // failed or cancelled run leaves the group due for another check on
                            // the next request.
                            lastCheckedTimes[request.group] = now()
                        }
                        cont.resume(Unit)
                    }
                )
        }
    }

    private fun update(request: UpdateRequest): Flow<UpdateState> = flow {
        try {
            emit(UpdateState(downloading = true))
            val currentVersion = databaseManager.currentDatabase?.version
            val cmd = databaseService.update(request.group, currentVersion)
            // A null command means there is nothing to download, so the flow goes straight to
            // completed.
            if (cmd != null) {
                val status = databaseManager.submit(cmd)
                val flow = status.map { progress ->
                    UpdateState(downloading = true, progress = progress)
                }
                emitAll(flow)
            }
            emit(UpdateState(isCompleted = true))
        } catch (err: Throwable) {
            // Errors are emitted as a state instead of thrown. The outer flow therefore ends
            // normally and the check time is still recorded.
            emit(UpdateState(error = err))
        }
    }

    @Subscribe
    fun onAttendeeLogout(logout: AttendeeApi.LogoutEvent) {
        // Invalidate the last update times when a user logs out
        lastCheckedTimes.clear()
    }

    private data class DeferredRequest(val request: UpdateRequest) {
        val deferred = CompletableDeferred<Flow<UpdateState>>()
    }
}
