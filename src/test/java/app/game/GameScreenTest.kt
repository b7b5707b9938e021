package app.game

import androidx.fragment.app.FragmentActivity
import app.bus.EventBus
import app.sync.AttendeeApi
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController
import java.util.concurrent.atomic.AtomicBoolean

/** The game from the program's start, signed in: its menu route opens the game screen with the stand-in's actions and my code tab; an action done scores on the leaderboard and the stats, and on the leaderboard's list again once its view comes back; signed in without the game's permission, the game keeps its empty text when the sections' reply or a profile refresh comes in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class GameScreenTest {

    private fun AppStart.shows(vararg texts: String) = AppStart.waitFor { texts.all { t -> screen().any { it.endsWith("\"$t\"") } } }

    @Test
    fun theGameShowsTheActionsMyCodeAndTheLeaderboardWithAnActionDone() {
        val app = AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))

        app.tap("/game")
        assertTrue(app.screen().toString(), app.shows("Visit a booth", "Attend the keynote", "Post on the wall", "AZ26"))

        // An action done reaches the stand-in, which ranks Ada on the leaderboard that its route opens.
        GameApi.getInstance().send("attend_keynote", null, null)
        app.tap("/leaderboard")
        assertTrue(app.screen().toString(), app.shows("#1", "Ada Brandt", "25 points", "1/1"))

        // The leaderboard's view goes and comes back (as from the back stack): its list takes the new scores.
        val screen = (app.current() as FragmentActivity).supportFragmentManager
        val leaderboard = screen.fragments.filterIsInstance<LeaderboardFragment>().single()
        screen.beginTransaction().detach(leaderboard).commitNow()
        val synced = AtomicBoolean()
        GameApi.getInstance().send("visit_booth", null) { _, _ -> synced.set(true) }
        assertTrue(AppStart.waitFor { synced.get() })
        screen.beginTransaction().attach(leaderboard).commitNow()
        assertTrue(app.screen().toString(), app.shows("35 points"))

        // Ben holds no game permission: his game shows its empty text, and the sections' reply to a fetch begun before and a refresh of his profile keep it.
        assertTrue(AppStart.signIn("ben@example.org", "azimov-2026"))
        app.tap("/game")
        assertTrue(app.screen().toString(), app.shows("Game empty"))
        EventBus.post(ItemListHolder(ArrayList()))
        EventBus.post(AttendeeApi.ClearDatabaseEvent())
        assertTrue(app.screen().toString(), app.shows("Game empty"))
    }
}
