/*
 * Mirrors the user's session registrations into push tags. startListening registers this object on
 * the event bus from the UI thread, then subscribes to two registration streams on an IO thread.
 * Each stream is batched and handed to onNextRegistrations, which builds an internal tag and, when
 * one exists, an external serial tag for each session and adds or removes them through the tag
 * service. A logout event clears the "registration" tags, but only when the repository reports the
 * Authenticated feature. Both subscriptions are held in one shared CompositeDisposable.
 */
package app.registration.push

import android.util.Log
import app.database3.SessionTypes
import app.push.tags.PushTagService
import registration4.RegistrationRepository.Feature
import registration4.Registration
import registration4.RegistrationStatus
import app.registration.sync.RegistrationRepository
import app.sync.AttendeeApi
import app.util.AppUtil
import app.bus.EventBus
import com.pritelor.core.model.EntityTypes
import com.pritelor.core.model.ObjectIdentifier
import com.selbero.azimov.model.Event
import io.Subscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.asObservable
import java.util.concurrent.TimeUnit

/**
 * The default serial provider resolves a serial only for object types in its session set, parsing
 * the id as a Long. For example, id "42" looks up Event(42), while a non-numeric id or a blank
 * serial yields null, so no external tag is made.
 */
class PushTagRegistrationListener(
    private val repository: RegistrationRepository,
    private val pushTagService: PushTagService,
    private val originalSerialProvider: (ObjectIdentifier) -> String? = { objectIdentifier ->
        val ids = setOf(EntityTypes.sessionType, SessionTypes.privateSession, SessionTypes.inviteSession)

        val objType = if (ids.contains(objectIdentifier.objectType)) objectIdentifier.id else null
        val session = objType?.toLongOrNull()?.let { id -> Event(id) }

        session?.originalSerial?.takeIf { serial -> serial.isNotBlank() }
    }
) {
    private val disposables = CompositeDisposable()

    fun startListening() {
        AppUtil.runOnUiThread { EventBus.register(this) }

        // buffer emits a list every 400 ms, or sooner once 1000 registrations have gathered. An
        // empty window yields an empty list, which leaves both tag sets empty, so the service is
        // not called.
        disposables += repository.registrations.asObservable()
            .subscribeOn(Schedulers.io())
            .buffer(400, TimeUnit.MILLISECONDS, 1000)
            .subscribeBy(
                onError = { th: Throwable -> Log.w(TAG, "Failed to get registrations: ${th.message}") },
                onNext = ::onNextRegistrations
            )

        // Errors on either stream are only logged, and after an error that stream emits no more
        // batches.
        disposables += repository.distinctRegistrations()
            .subscribeOn(Schedulers.io())
            .buffer(400, TimeUnit.MILLISECONDS, 1000)
            .subscribeBy(
                onError = { th: Throwable -> Log.w(TAG, "Failed to get registration updates: ${th.message}") },
                onNext = ::onNextRegistrations
            )
    }

    @Subscribe
    fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.LogoutEvent) {
        // Without the Authenticated feature, a logout leaves the existing registration tags in
        // place.
        if (repository.features.contains(Feature.Authenticated)) {
            pushTagService.setTags("registration", null)
        }
    }

    private fun onNextRegistrations(registrations: List<Registration>) {

        val tagsRegistered: MutableSet<String> = mutableSetOf()
        val tagsToRemove: MutableSet<String> = mutableSetOf()

        // Within one batch, the later registration for the same session wins, because each branch
        // first removes its tags from the opposite set. For example, [Registered 7, Cancelled 7]
        // leaves registration/session/internal/7 only in tagsToRemove.
        for (registration in registrations) {

            val objectType = registration.objectIdentifier.objectType.type

            // we don't care about non-sessions
            when (objectType) {
                "session", "invite_session", "private_session" -> {
                }
                else -> continue
            }

            val id = registration.objectIdentifier.id
            val tags = mutableSetOf<String>()
            tags.add("registration/session/internal/$id")

            originalSerialProvider(registration.objectIdentifier)?.let { serial ->
                tags.add("registration/session/external/$serial")
            }

            // Mandatory, Registered and WaitListed all count as registered. Every other status
            // removes the session's tags.
            if (registration.status == RegistrationStatus.Mandatory || registration.status == RegistrationStatus.Registered || registration.status == RegistrationStatus.WaitListed) {
                tagsToRemove.removeAll(tags)
                tagsRegistered.addAll(tags)
            } else {
                tagsRegistered.removeAll(tags)
                tagsToRemove.addAll(tags)
            }

        }

        if (tagsRegistered.isNotEmpty()) {
            pushTagService.addTags(tagsRegistered)
        }

        if (tagsToRemove.isNotEmpty()) {
            pushTagService.removeTags(tagsToRemove)
        }
    }

    companion object {
        private const val TAG = "RegPushTagListener"
    }

}
