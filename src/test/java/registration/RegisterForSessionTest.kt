package registration

import app.registration2.RegistrationState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import registration4.RegistrationStatus
import start.StartController

/**
 * Registering for a session: the service keeps it, and the session's next read shows it registered;
 * a session at its capacity (the offline-first workshop holds two) puts the next one on its waitlist.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class RegisterForSessionTest {

    @Test
    fun aRegistrationComesBackOnTheNextReadAndAFullSessionWaitlists() {
        val action = SignedInRegistration.start("ben@example.org")

        val done = SignedInRegistration.register(action, "1002")

        assertEquals(RegistrationState.Success("You are registered."), done.state)
        assertEquals(RegistrationStatus.Registered, action.modelMapper.parseAction(SignedInRegistration.session("1002")).registration.status)

        SignedInRegistration.signIn("chen@example.org")
        SignedInRegistration.register(action, "1002")
        SignedInRegistration.signIn("ada@example.org")
        val waitlisted = SignedInRegistration.register(action, "1002")

        assertEquals(RegistrationStatus.WaitListed, waitlisted.registration.status)
        assertEquals(RegistrationState.Success("You are on the wait list."), waitlisted.state)
    }
}
