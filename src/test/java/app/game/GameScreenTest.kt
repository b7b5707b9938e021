package app.game

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selbero.azimov.DualPanelActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import app.events.Nav
import app.sync.SyncLoginRequest
import app.util.ReplaceInfoUtil
import com.selbero.azimov.Controller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController
import java.time.Duration

/** The game from the program's start, signed in: its menu route opens the game screen with the stand-in's actions and my code tab; an action done scores on the leaderboard and the stats. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class GameScreenTest {

    private fun idle(until: () -> Boolean = { false }) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return
            Thread.sleep(50)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun theGameShowsTheActionsMyCodeAndTheLeaderboardWithAnActionDone() {
        AppStart.launch()
        var signedIn: Boolean? = null
        SyncLoginRequest.login(Controller.getAppContext(), "ada@example.org", "azimov-2026", object : SyncLoginRequest.LoginCallback {
            override fun onResult(isSuccess: Boolean, errorCode: Int) { signedIn = isSuccess }
            override fun onFailure() { signedIn = false }
        })
        idle { signedIn != null }
        assertEquals(true, signedIn)
        StartController.cacheSettings(Controller.getAppContext())

        ReplaceInfoUtil.post(Nav("/game"))
        idle()
        val game = Robolectric.buildActivity(DualPanelActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        idle { "AZ26" in texts(game.window.decorView) }
        val shown = texts(game.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Visit a booth", "Attend the keynote", "Post on the wall", "AZ26")))

        // An action done reaches the stand-in, which ranks Ada on the leaderboard that its route opens.
        GameApi.getInstance().send("attend_keynote", null, null)
        idle()
        ReplaceInfoUtil.post(Nav("/leaderboard"))
        idle()
        val board = Robolectric.buildActivity(DualPanelActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        idle { "Ada Brandt" in texts(board.window.decorView) }
        assertTrue(texts(board.window.decorView).toString(), texts(board.window.decorView).containsAll(listOf("#1", "Ada Brandt", "25 points", "1/1")))
    }
}
