package app.voting

import android.content.Intent
import android.net.Uri
import app.engagement.FavoritesStore
import app.registration.data.DatabaseObservable
import app.res2.ClassNameHelper
import com.selbero.azimov.DualPanelActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the program's start, with voting on: a speaker of the voting category ("et_voting") shows
 * a vote on its screen; the user taps it, and the speaker is voted for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class VotingTest {

    @Test
    fun tappingTheVoteOnAVotingItemsScreenVotesForIt() {
        val context = RuntimeEnvironment.getApplication()
        val app = AppStart.launch()
        // The stand-in's event has no voting: here a speaker is put in the voting category, whose screen shows the vote.
        val schedule = DatabaseObservable().blockingFirst()
        schedule.execSQL("UPDATE event_type SET details_display_type = ? WHERE serial = 101", arrayOf<Any>("et_voting"))
        for ((serial, style) in listOf(9 to "header", 10 to "add_favorite")) {
            schedule.execSQL("INSERT INTO details_display (serial, type, style, header_title, sort_order) VALUES (?, ?, ?, ?, ?)",
                arrayOf<Any>(serial, "et_voting", style, "Vote", serial))
        }
        context.getSharedPreferences("prefsCache", 0).edit().putBoolean(ClassNameHelper.cacheKey("CONFIG_voting_enabled"), true).commit()

        app.show(Intent(context, DualPanelActivity::class.java).putExtra("navigation", Uri.parse("/index/101")))
        app.tap("Favorite vote for this")

        assertTrue(app.screen().toString(), AppStart.waitFor { app.screen().any { it.contains("#favorite_icon [Favorite remove vote]") } })
        assertTrue(FavoritesStore.isFavorite(context, 101))
    }
}
