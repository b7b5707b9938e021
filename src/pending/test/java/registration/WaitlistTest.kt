package registration

import app.registration2.RegistrationState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import registration4.RegistrationStatus
import start.StartController

/** A session at its capacity (the offline-first workshop holds two) puts the next one on its waitlist. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class WaitlistTest {

    @Test
    fun aFullSessionWaitlists() {
        val action = SignedInRegistration.start("ben@example.org")
        SignedInRegistration.register(action, "1002")
        SignedInRegistration.signIn("chen@example.org")
        SignedInRegistration.register(action, "1002")
        SignedInRegistration.signIn("ada@example.org")

        val done = SignedInRegistration.register(action, "1002")

        assertEquals(RegistrationStatus.WaitListed, done.registration.status)
        assertEquals(RegistrationState.Success("You are on the wait list."), done.state)
    }
}
