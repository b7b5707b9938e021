package app.polls

import android.content.Intent
import android.net.Uri
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import app.res2.ResourceIds
import app.sync.AttendeeApi
import com.github.mikephil.charting.charts.BarChart
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.await
import start.StartController

/**
 * From the program's start, signed in: a session's Polls tab lists the session's live poll from the
 * server; the user opens it and votes; the answer goes to the server, and the poll shows its result
 * chart with the server's count (one vote, all on the chosen option).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class PollResultsFromStartTest {

    @Test
    fun aVoteShowsTheServersResultChart() {
        val question = "Which stand did you like most?"
        val app = AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        // As the log-in screen does once signed in: the attendee's sync brings the attendee database.
        assertEquals(true, await<Boolean> { done -> AttendeeApi.getInstance().ensureLoggedIn(app.current() as FragmentActivity, object : AttendeeApi.SyncCallback {
            override fun onSuccess(refreshAfter: Boolean) = done(true)
            override fun onFailure() = done(false)
            override fun onNoResult() = done(false)
        }, false) })

        app.show(Intent(Controller.getAppContext(), DualPanelActivity::class.java).putExtra("navigation", Uri.parse("/event/1004")))
        app.tap("Polls")
        assertTrue(app.screen().toString(), AppStart.waitFor { app.screen().any { it.endsWith("\"$question\"") } })
        app.tap(question)
        app.tap("Harbour Apps")
        app.current().findViewById<Button>(ResourceIds.submit)!!.performClick()

        val chart = { app.current().findViewById<BarChart?>(ResourceIds.chart) }
        assertTrue(app.screen().toString(), AppStart.waitFor { chart()?.isShown == true && chart()!!.data != null })
        assertEquals(listOf(0f, 100f), chart()!!.data.dataSets[0].entries.map { it.getVal() })
        assertTrue(app.screen().toString(), app.screen().any { it.contains("\"1 vote") })
    }
}
