/*
 * Checks the predicates that two schedule filters build from a selection. One is a multi-select
 * category filter that matches by id and category type. The other is a temporal filter whose
 * selection is a range of minutes since midnight.
 */
package app.schedule4

import app.filter3.FilterTreeItem
import app.filter3.MultiSelectFilter
import app.filter3.TemporalFilter
import app.schedule5.DefaultScheduleSessionItem
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@org.robolectric.annotation.Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class SessionFilterTest {
    private val zone = ZoneId.of("Europe/Berlin")
    private val track = ObjectIdentifier(ScheduleItemTypes.sessionCategoryType, "android")
    /**
     * Same id as the track but a venue category type, so only the type tells the two apart.
     */
    private val room = ObjectIdentifier(ScheduleItemTypes.venueCategoryType, "android")

    /**
     * Session ids come from the start hour; the end is hour to on the same day.
     */
    private fun session(from: Int, to: Int, vararg categories: ObjectIdentifier): DefaultScheduleSessionItem {
        val start = ZonedDateTime.of(2026, 5, 4, from, 0, 0, 0, zone)
        return DefaultScheduleSessionItem(ObjectIdentifier(ScheduleItemTypes.sessionType, "s$from"), "Session", start.truncatedTo(ChronoUnit.DAYS),
            start, start.withHour(to), null, categories.toList())
    }

    /**
     * The option tree is empty, since only matchesPredicate is used.
     */
    private val categories = object : MultiSelectFilter("Tracks", Observable.just(listOf<FilterTreeItem>()), ScheduleItemTypes.sessionCategoryType) {
        override val name = "tracks"
    }

    /**
     * The time filter's source sessions span 9:00–10:00 and 14:00–17:00, which set its full range.
     */
    private val times = object : TemporalFilter("Time", Observable.just(listOf(session(9, 10), session(14, 17))), zone) {
        override val name = "times"
    }

    @Test
    fun aCategorySelectionKeepsTheSessionsOfThatCategoryTypeOnly() {
        val selected = categories.matchesPredicate(listOf("android"))

        assertTrue(selected(session(9, 10, track)))
        // The venue carries the selected id but the wrong category type.
        assertFalse(selected(session(9, 10, room)))
        // A session with no categories matches no selection.
        assertFalse(selected(session(9, 10)))
        // no selection, or one that is not of ids, keeps everything
        assertTrue(categories.matchesPredicate(emptyList<String>())(session(9, 10)))
        assertTrue(categories.matchesPredicate(null)(session(9, 10, room)))
    }

    @Test
    fun theTimeRangeRunsFromTheEarliestStartToTheLatestEndAndKeepsTheSessionsWithinIt() {
        // Traced: the earliest start, 9:00, is 540 minutes; the latest end, 17:00, is 1020
        // minutes.
        assertEquals(IntRange(9 * 60, 17 * 60), times.valueFlow.blockingFirst())

        val morning = times.matchesPredicate(IntRange(8 * 60, 12 * 60))
        assertTrue(morning(session(9, 10)))
        // 11–13 ends at 780 minutes, past the bound of 720.
        assertFalse(morning(session(11, 13)))
        // an upper bound at the end of the day also keeps sessions that run past it
        val lateNight = session(23, 23).copy(timeStop = ZonedDateTime.of(2026, 5, 5, 1, 0, 0, 0, zone))
        // An upper bound of 1440, the end of the day, keeps it.
        assertTrue(times.matchesPredicate(IntRange(8 * 60, 24 * 60))(lateNight))
        // At 1410 the bound is short of the day's end, so the session is dropped.
        assertFalse(times.matchesPredicate(IntRange(8 * 60, 23 * 60 + 30))(lateNight))
    }
}
