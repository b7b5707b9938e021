package registration

import app.registration2.RegistrationState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import registration4.RegistrationStatus
import start.StartController

/** Registering for a session: the service keeps it, and the session's next read shows it registered. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class RegisterForSessionTest {

    @Test
    fun aRegistrationComesBackOnTheNextRead() {
        val action = SignedInRegistration.start("ada@example.org")

        val done = SignedInRegistration.register(action, "1004")

        assertEquals(RegistrationState.Success("You are registered."), done.state)
        assertEquals(RegistrationStatus.Registered, action.modelMapper.parseAction(SignedInRegistration.session("1004")).registration.status)
    }
}
