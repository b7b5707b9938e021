package registration

import action2.ActionRegistryHolder
import action3.ActionEntry
import app.proxy.auth.ProxyAuthServiceImpl
import app.registration.action.RegistrationActionModel
import app.registration2.RegistrationState
import app.registration2.RegistrationType
import app.sync.BackgroundExecutor
import app.sync.SyncPrefs
import com.pritelor.core.model.CoreModel
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import registration4.Registration
import registration4.RegistrationStatus
import start.AppStart
import start.StartController
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * What the registration tests do as the app does it, on the started program (StartController):
 * the program starts (the Loader opens the event's schedule database, downloading it, and resets
 * the model, on which the registrations' `DatabaseObservable` hands the database on), an attendee signs in to the proxy
 * (its SSO id and token kept as the proxy log-in keeps them), and a session's registration button
 * is tapped: the registration action that the registration module's initializer put into the
 * action registry handles it.
 */
internal object SignedInRegistration {

    fun start(email: String): ActionEntry<RegistrationActionModel> {
        AppStart.launch() // the Loader opens the event's database and resets the model, which hands it on
        StartController.cacheSettings(RuntimeEnvironment.getApplication())
        signIn(email)
        val started = CountDownLatch(1) // the module's initializer runs on the start-up queue
        BackgroundExecutor.startupQueue().execute { started.countDown() }
        started.await(30, TimeUnit.SECONDS)
        @Suppress("UNCHECKED_CAST")
        return CoreModel.getInstance().getComponent(ActionRegistryHolder::class.java).registry
            .getProvider(RegistrationType) as ActionEntry<RegistrationActionModel>
    }

    fun signIn(email: String) {
        val login = runBlocking { ProxyAuthServiceImpl().login(email, "azimov-2026") }
        SyncPrefs.putPref("external_user_id", login.userId)
        SyncPrefs.putPref("external_token", login.userToken)
        SyncPrefs.putPref("Sync_token", login.userToken)
    }

    fun session(serial: String) = ObjectIdentifier(ObjectType("session"), serial)

    /** Taps "Register" on a session not registered for; what the action ends with. */
    fun register(action: ActionEntry<RegistrationActionModel>, serial: String): RegistrationActionModel =
        action.actionHandler2.handle(
            RegistrationActionModel(Registration(session(serial), RegistrationStatus.NotRegistered), RegistrationState.Loading)
        ).toList().blockingGet().last()
}
