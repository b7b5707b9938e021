/*
 * Registers the attendee for one session and then for an overlapping one, and expects the second
 * call to come back as a conflict that carries a swap. It then resolves the swap and reads both
 * sessions' statuses back.
 */
package registration

import app.registration2.RegistrationState
import app.res2.ClassNameHelper
import com.selbero.azimov.model.CachePrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import registration4.ConflictingRegistrations
import registration4.Registration
import registration4.RegistrationStatus
import start.StartController

/**
 * Registering for a session that overlaps one already registered for is a conflict: with the
 * service's drop/swap on, it offers to swap them, and confirming swaps them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class OverlapConflictTest {

    @Test
    fun anOverlappingSessionIsOfferedAsASwap() {
        val action = SignedInRegistration.start("ada@example.org")
        // The setting is turned on before either registration is made.
        CachePrefs.getInstance().putBoolean(ClassNameHelper.cacheKey("CONFIG_proxy_dropswap_enabled"), true)
        SignedInRegistration.register(action, "1002") // 09:30-11:00

        val conflict = SignedInRegistration.register(action, "1005") // 10:00-11:00

        // The swap adds the new session as Registered and drops the earlier one as NotRegistered.
        // The state comparison relies on these objects comparing by value.
        val swap = ConflictingRegistrations(
            add = listOf(Registration(SignedInRegistration.session("1005"), RegistrationStatus.Registered)),
            remove = listOf(Registration(SignedInRegistration.session("1002"), RegistrationStatus.NotRegistered)))
        assertEquals(RegistrationState.Conflicted(swap), conflict.state)
        // The conflict is handed back with its state changed to ResolveConflict, and
        // toList().blockingGet() waits for the handler's whole stream to finish before the
        // statuses are read.
        action.actionHandler2.handle(conflict.copy(state = RegistrationState.ResolveConflict(swap))).toList().blockingGet()
        assertEquals(RegistrationStatus.Registered, action.modelMapper.parseAction(SignedInRegistration.session("1005")).registration.status)
        assertEquals(RegistrationStatus.NotRegistered, action.modelMapper.parseAction(SignedInRegistration.session("1002")).registration.status)
    }
}
