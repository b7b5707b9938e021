package proxy

import app.proxy.auth.ProxyAuthServiceImpl
import app.sync.SyncPrefs
import app.sync.SyncRunner
import com.selbero.azimov.model.Meeting
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.StartController
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The proxy's meetings against the backend stand-in (StartController points the settings at it):
 * signed in through the proxy, the meetings request carries the SSO id and token, and SyncRunner
 * saves the attendee's meetings, parsed by ProxyMeetingParser, into the user database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class ProxyMeetingsTest {

    @Test
    fun theAttendeesMeetingsAreSyncedIntoTheUserDatabase() {
        val login = runBlocking { ProxyAuthServiceImpl().login("ada@example.org", "azimov-2026") }
        SyncPrefs.putPref("external_user_id", login.userId)
        SyncPrefs.putPref("external_token", login.userToken)

        val provider = ProxyMeetingProvider()
        val synced = CountDownLatch(1)
        provider.request.withObjectHandler { ok, _, json ->
            SyncRunner().saveItems(ok, provider.parser.parseObject(json))
            synced.countDown()
        }.enqueue()
        assertTrue(synced.await(20, TimeUnit.SECONDS))

        val meeting = Meeting(Meeting.findIdByOriginalId("mtg-1"))
        assertEquals("Partnership chat", meeting.name())
        assertTrue(meeting.description, meeting.description.contains("Ben Moreau, Designer - Northwind Labs"))

        // A meeting without a location leaves the others of the response parsed.
        val json = JSONObject("""{"data": {"meetings": [
            {"id": "mtg-8", "name": "Hallway chat", "start_time": "2026-09-15T14:00:00Z", "end_time": "2026-09-15T14:30:00Z", "status": "confirmed"},
            {"id": "mtg-9", "name": "Booth demo", "start_time": "2026-09-15T15:00:00Z", "end_time": "2026-09-15T15:30:00Z", "status": "confirmed",
             "location": {"id": "ven-503", "name": "Expo Hall"}}]}}""")

        val meetings = ProxyMeetingParser().parseObject(json)!!
        assertEquals(listOf("Hallway chat", "Booth demo"), meetings.map { it.name() })
        assertEquals("Expo Hall", meetings[1].location)
    }
}
