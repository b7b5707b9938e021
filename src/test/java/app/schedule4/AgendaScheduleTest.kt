/*
 * Checks the My Agenda page and the day grouping built from schedule items. AgendaScheduleView
 * keeps the items whose favorite action is on, splits them by day with ScheduleSplitter and groups
 * them with SessionGrouper. With gaps visible in the config, the other sessions lying between
 * favorites become one gap item, followed by their hidden delegates. DayGroupingUseCase is checked
 * on its own for the list of days it yields.
 */
package app.schedule4

import action3.Action
import action3.Action2
import action3.ActionType
import app.schedule3.ScheduleConfig
import app.schedule5.DefaultScheduleGapItem
import app.schedule5.DefaultScheduleSessionItem
import app.schedule5.PageModel
import com.pritelor.core.model.ObjectIdentifier
import entries.TimeKey
import io.reactivex.Observable
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import schedule2.FilteredScheduleItemDelegate
import schedule2.ScheduleItem
import schedule2.UrlTyped

@org.robolectric.annotation.Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class AgendaScheduleTest {
    private val zone = ZoneId.of("Europe/Berlin")
    /**
     * A local action type with only a name; sessions carry it as the key of their favorite action.
     */
    private val favorite = object : ActionType { override val name = "favorite" }

    /**
     * The on flag is the favorite state that the agenda's filter reads through the cast in agenda.
     */
    private class Favorite(override val model: ObjectIdentifier, override val type: ActionType, val on: Boolean) : Action2

    /**
     * Only the gaps flag differs between tests; the other settings are fixed, with the same zone
     * serving as both time zone and default zone id.
     */
    private fun config(gaps: Boolean) = object : ScheduleConfig {
        override fun isTemporalFilterEnabled() = true
        override fun getSchedulePages() = "[]"
        override fun getActionBarLayout() = ""
        override fun isAgendaGapsVisible() = gaps
        override fun isAgendaForceLogin() = false
        override fun isFiltersHidden() = false
        override fun getTimeZone(): ZoneId = zone
        override fun getDefaultTimeZone() = zone.id
        override fun isHybridTimeZoneDifferent() = false
        override fun getFilterSelectAllMinCount() = 0
    }

    /**
     * All sessions fall in May 2026 in the test zone. The day key is the start truncated to
     * midnight, and the end keeps the start's date with hour to, so to must be later than from.
     */
    private fun session(id: String, day: Int, from: Int, to: Int, favorited: Boolean): DefaultScheduleSessionItem {
        val start = ZonedDateTime.of(2026, 5, day, from, 0, 0, 0, zone)
        val oid = ObjectIdentifier(ScheduleItemTypes.sessionType, id)
        return DefaultScheduleSessionItem(oid, "Session $id", start.truncatedTo(ChronoUnit.DAYS), start, start.withHour(to), null,
            emptyList(), mapOf(favorite to Favorite(oid, favorite, favorited)))
    }

    /** My agenda: favorited sessions stay, the others become a gap that counts them. */
    private fun agenda(gaps: Boolean) = AgendaScheduleView("My Agenda",
        ActionFilterTransformer(setOf(Action(favorite) { (it as Favorite).on })),
        ScheduleSplitter(config(gaps)), SessionGrouper(),
        object : AgendaSettingsProvider { override val agendaSettings = schedule2.AuthenticationState.AUTHENTICATED }, config(gaps))

    @Test
    fun myAgendaGroupsByDayAndFillsTheTimeBetweenFavoritesWithAGap() {
        // On day 4, a (9–10) and d (13–14) are favorites, with b (10–11) and c (11–12) between
        // them; e is alone on day 5.
        val items: List<ScheduleItem> = listOf(session("a", 4, 9, 10, true), session("b", 4, 10, 11, false),
            session("c", 4, 11, 12, false), session("d", 4, 13, 14, true), session("e", 5, 9, 10, true))

        // compose applies the agenda to the single emitted list, and blockingFirst takes the first
        // page it produces.
        val page = Observable.just(items).compose(agenda(true)).blockingFirst() as PageModel

        assertEquals(UrlTyped.ScheduleTab.MY_AGENDA, page.scheduleTab)
        val days = page.groupedItems.keys.map { (it as TimeKey).day.dayOfMonth }
        assertEquals(listOf(4, 5), days)
        val day4 = page.groupedItems.values.first()
        // Traced: b and c lie between a's end at 10 and d's start at 13, so one gap counts 2
        // sessions and spans 10 to 13.
        val gap = day4.filterIsInstance<DefaultScheduleGapItem>().single()
        assertEquals(2, gap.sessionCount)
        assertEquals(10, gap.timeStart.hour)
        assertEquals(13, gap.timeStop.hour)
        // the gap stands before the sessions it counts, which stay hidden behind their delegates
        assertTrue(day4[day4.indexOf(gap) + 1] is FilteredScheduleItemDelegate)
        // Only the favorites remain as plain session items; b and c are present only as delegates.
        assertEquals(listOf("a", "d"), day4.filterIsInstance<DefaultScheduleSessionItem>().map { it.id.id })
    }

    @Test
    fun withGapsHiddenTheAgendaKeepsOnlyTheMarkedItems() {
        // One favorite and one session that is not.
        val items: List<ScheduleItem> = listOf(session("a", 4, 9, 10, true), session("b", 4, 10, 11, false))

        val page = Observable.just(items).compose(agenda(false)).blockingFirst() as PageModel

        val day4 = page.groupedItems.values.single()
        assertTrue(day4.none { it is DefaultScheduleGapItem })
        // Both items still take a place in the day; only the gap entry is left out.
        assertEquals(2, day4.size)
    }

    @Test
    fun daysRunFromTheFirstToTheLastAndAreFlaggedWhenTheyHoldSessions() {
        // Days 4 and 6 have sessions, day 5 has none.
        val items = listOf(session("a", 4, 9, 10, true), session("e", 6, 9, 10, true))

        val days = Observable.just(items).compose(DayGroupingUseCase()).blockingFirst()

        // Day 5 is filled in between the first and last day even without sessions, and flagged
        // false.
        assertEquals(listOf(4, 5, 6), days.map { it.day.dayOfMonth })
        assertEquals(listOf(true, false, true), days.map { it.hasSessions })
    }
}
