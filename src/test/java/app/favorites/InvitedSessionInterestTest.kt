package app.favorites

import android.content.Intent
import android.net.Uri
import app.engagement.EventFavorites
import app.interests.InterestsComponent
import app.interests.legacy.Interest
import app.interests.legacy.InterestState
import com.pritelor.core.model.CoreModel
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the program's start, signed in: Ada makes the session she is invited to (1006, an invite
 * session) a favourite on its screen; the interests' source gives it back as the invite session that
 * the Schedule's row of her invitation names, both observed and read alone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class InvitedSessionInterestTest {

    @Test
    fun anInvitedSessionsInterestComesBack() {
        val app = AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        app.show(Intent(Controller.getAppContext(), DualPanelActivity::class.java).putExtra("navigation", Uri.parse("/event/1006")))
        app.tap("Add this session to your interests")
        assertTrue(AppStart.waitFor { EventFavorites.isFavorite(1006) })

        val source = CoreModel.getInstance().getComponent(InterestsComponent::class.java).dataSource
        val dinner = ObjectIdentifier(ObjectType("invite_session"), "1006")
        assertEquals(Interest(dinner, InterestState.Interested),
            runBlocking { withTimeout(20_000) { source.observeInterestsFor(listOf(dinner)).first() } })
        assertEquals(Interest(dinner, InterestState.Interested), runBlocking { source.getInterestForObject(dinner) })
    }
}
