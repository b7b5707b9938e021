/*
 * Keeps registrations in a local content repository in step with a remote registration service,
 * and exposes them as coroutine flows and as an Rx stream. A read first emits one local snapshot.
 * If a refresh is due, it then adds the remote results. After that it follows later local changes.
 * Full remote syncs all pass through one actor that handles one request at a time. Requests that
 * queue during a fetch share that fetch's outcome. lastSyncTime is set by markSynced and reset by
 * the logout event, and it decides when a read also fetches remotely.
 */
package app.registration.sync

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import io.reactivex.Observable
import io.Subscribe
import io.reactivex.subjects.PublishSubject
import app.bus.EventBus
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import app.config.AppConfig
import registration4.ConflictingRegistrations
import registration4.Registration
import registration4.MultipleRegistrationExceptions as RegistrationLoadException
import registration4.RegistrationRepository as RegistrationService
import app.registration.data.ContentRepository
import app.registration.timing.RegistrationTimeSpan
import app.sync.AttendeeApi
import app.util.AppUtil
import app.util.ApiSigning

open class RegistrationRepository(
  private val registrationService: RegistrationService,
  private val localSource: ContentRepository,
  private val coroutineScope: CoroutineScope,
) {
  /**
   * Milliseconds since the epoch of the last successful remote pass; zero makes a refresh due as
   * soon as the network is available.
   */
  private var lastSyncTime: Long = 0

  /**
   * Subscribers receive only registrations pushed after they subscribe.
   */
  private val subject = PublishSubject.create<Registration>()

  /**
   * Lazy, so the actor coroutine starts in coroutineScope only when the first request is sent to
   * it.
   */
  internal val remoteActor: SendChannel<DeferredHolder> by lazy { createRemoteActor() }

  init {
    // Event bus registration is done on the main thread.
    AppUtil.runOnUiThread { EventBus.register(this) }
  }

  open val registrations: Flow<Registration>
    get() =
      fetchRegistrations(null)

  open val features: Set<RegistrationService.Feature>
    get() = registrationService.features

  open fun getRegistrations(objectIdentifier: Set<ObjectIdentifier>): Flow<Registration> =
    fetchRegistrations(objectIdentifier)

  open fun distinctRegistrations(): Observable<Registration> =
    subject.distinctUntilChanged()

  open fun markSynced() {
    lastSyncTime = System.currentTimeMillis()
  }

  /**
   * Example: with a sync delay of 300 seconds, delay is 300000 ms, so after markSynced at time T
   * this returns true only once now exceeds T + 300000. Without network it returns false whatever
   * the time.
   */
  open fun shouldRefresh(): Boolean {
    if (!ApiSigning.isNetworkAvailable()) {
      return false
    }
    val now = System.currentTimeMillis()
    val delay = AppConfig.getSyncDelay() * 1000L
    return now - lastSyncTime > delay
  }

  @Subscribe
  open fun onAttendeeLoggedOut(attendeeLogout: AttendeeApi.LogoutEvent) {
    // Zero makes the next shouldRefresh call true, provided the network is available.
    lastSyncTime = 0
  }

  @Subscribe
  open fun onAttendeeSyncAllData(syncAllData: AttendeeApi.SyncStartedEvent) {
    // Sending inside a launched coroutine keeps the handler from suspending while the actor is
    // busy with an earlier request.
    coroutineScope.launch(SyncExceptionLogger(CoroutineExceptionHandler.Key)) {
      remoteActor.send(DeferredHolder())
    }
  }

  protected open fun fetchRegistrations(objectIdentifiers: Set<ObjectIdentifier>?): Flow<Registration> =
    channelFlow {
      // Sends a registration only once per pass, even if both local and remote data contain it.
      suspend fun sendIfNew(
        scope: ProducerScope<Registration>,
        sent: MutableSet<Registration>,
        registration: Registration,
      ) {
        // The set add doubles as the duplicate check, so this depends on Registration equality.
        if (sent.add(registration)) {
          scope.send(registration)
        }
      }

      // Shared by the local and remote passes, so a registration present in both is sent once.
      val registrations = LinkedHashSet<Registration>()
      // Only the first local snapshot is read here. A failure is kept rather than thrown, so the
      // remote pass can still run.
      val localError = runCatching {
        localSource.observeAll(objectIdentifiers).first()
          .collect(RegistrationConflictCollector(this, registrations))
      }.exceptionOrNull()

      var remoteError: Throwable? = null
      val refreshDue = shouldRefresh()
      if (refreshDue) {
        // A remote failure is recorded instead of ending the flow, and markSynced runs only when
        // the remote step succeeded.
        remoteError = async(block = RemoteRegistrationsFetch(this@RegistrationRepository)).await()
          .mapCatching { remote ->
            if (features.contains(RegistrationService.Feature.ActiveOnly)) {
              localSource.observeAll(objectIdentifiers).first()
                .collect(RegistrationConflictCollectorCopy(this, registrations))
            } else {
              remote
                .filter { objectIdentifiers == null || objectIdentifiers.contains(it.objectIdentifier) }
                .forEach { sendIfNew(this, registrations, it) }
            }
          }
          .exceptionOrNull()
        if (remoteError == null) {
          markSynced()
        }
      }

      // The duplicate check covers only the initial pass.
      registrations.clear()
      // The flow fails when the local read fails and no remote pass succeeded; with either one
      // working it stays open and follows local changes.
      if (localError != null && (remoteError != null || !refreshDue)) {
        // If both reads failed, both causes are wrapped together. If no refresh was due, only the
        // local error is raised.
        close(if (remoteError != null) RegistrationLoadException(localError, remoteError) else localError)
      } else {
        // Further local changes after the first emission.
        localSource.observeAll(objectIdentifiers)
          .drop(1)
          .transformLatest(RegistrationsFlatMapLatest())
          .collect(RegistrationsCollector(this))
      }
    }

  /**
   * Forces a full remote sync through the actor and waits for it. If that sync failed, await
   * rethrows and the local fetch is not reached.
   */
  open suspend fun fetchRegistration(objectIdentifier: ObjectIdentifier): Registration {
    val holder = DeferredHolder()
    remoteActor.send(holder)
    holder.deferred.await()
    return localSource.fetch(objectIdentifier)
  }

  open suspend fun fetchRegistrationById(id: String): Registration {
    // When no stored identifier matches the id, a "session" identifier is built from the id
    // itself.
    val existing = localSource.loadByIds(listOf(id)).firstOrNull()
      ?: ObjectIdentifier(ObjectType("session"), id)
    return localSource.fetch(existing)
  }

  open suspend fun loadSessionIds(): List<String> {
    return localSource.loadIds()
  }

  open suspend fun loadRegistrationMap(appEvent: String, sessionIds: List<String>): Map<String, RegistrationTimeSpan> =
    localSource.loadTimeSpans(appEvent, sessionIds)

  /**
   * The service is called first, so a failed register stores nothing locally; only the first
   * merged element is saved and pushed to the subject.
   */
  open suspend fun saveRegistration(registration: Registration): Registration {
    val registered = registrationService.register(registration)
    val merged = localSource.merge(listOf(registered))
    val saved = localSource.save(merged.first())
    subject.onNext(saved)
    return saved
  }

  open suspend fun syncRegistrations(conflicting: ConflictingRegistrations): List<Registration> {
    val updated = registrationService.resolveConflicts(conflicting)
    val merged = localSource.merge(updated)
    // Passes false for the same flag the actor sets from the ActiveOnly feature.
    val stored = localSource.replaceAll(merged, false)
    stored.map {
      subject.onNext(it)
      it
    }
    return stored
  }

  protected open fun createRemoteActor(): SendChannel<DeferredHolder> =
    coroutineScope
      .actor {
        // Requests that queued up while a fetch was running share its outcome.
        fun completePending(scope: ActorScope<DeferredHolder>, registrations: List<Registration>) {
          // Drains only requests already queued. A null from tryReceive ends the loop if the
          // channel emptied in between.
          while (!scope.channel.isEmpty) {
            val pending = scope.channel.tryReceive().getOrNull() ?: break
            pending.deferred.complete(registrations)
          }
        }

        fun failPending(scope: ActorScope<DeferredHolder>, error: Throwable) {
          while (!scope.channel.isEmpty) {
            val pending = scope.channel.tryReceive().getOrNull() ?: break
            pending.deferred.completeExceptionally(error)
          }
        }

        // Requests are handled one at a time, so remote fetches never overlap.
        for (holder in channel) {
          try {
            val activeOnly = features.contains(RegistrationService.Feature.ActiveOnly)
            val fetched = registrationService.getRegistrations()
            val merged = localSource.merge(fetched)
            val registrations = localSource.replaceAll(merged, activeOnly).map {
              subject.onNext(it)
              it
            }
            holder.deferred.complete(registrations)
            completePending(this, registrations)
          } catch (e: Throwable) {
            holder.deferred.completeExceptionally(e)
            failPending(this, e)
          }
        }
      }

  /**
   * One-shot result slot: the sender awaits deferred, and the actor completes it with the stored
   * list or an error.
   */
  class DeferredHolder {
    val deferred: CompletableDeferred<List<Registration>> = CompletableDeferred()
  }

  companion object {
  }
}
