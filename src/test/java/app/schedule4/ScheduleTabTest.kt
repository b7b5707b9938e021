/*
 * Checks the plain Schedule tab built through PageCombiner, and how a new filter predicate reaches
 * a page that was already built. ScheduleTransformer runs the session filter, the day splitter and
 * the grouper in turn. The filter takes its predicate from the filter manager's flow. Emitting a
 * new predicate on that flow makes the chain produce a new page without new input items.
 */
package app.schedule4

import app.filter2.FilterValue
import app.filter3.Filter2
import app.filter3.FilterManager
import app.schedule3.ScheduleConfig
import app.schedule5.DefaultScheduleSessionItem
import app.schedule5.PageModel
import app.timerange.Filterable
import com.pritelor.core.model.ObjectIdentifier
import entries.TimeKey
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import schedule2.FilteredScheduleItemDelegate
import schedule2.ScheduleItem
import schedule2.UrlTyped

@org.robolectric.annotation.Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class ScheduleTabTest {
    private val zone = ZoneId.of("Europe/Berlin")
    /**
     * Two track ids of the session category type; the filter step selects by these.
     */
    private val android = ObjectIdentifier(ScheduleItemTypes.sessionCategoryType, "android")
    private val web = ObjectIdentifier(ScheduleItemTypes.sessionCategoryType, "web")

    /**
     * Fixed configuration with gaps hidden, so no gap items are mixed into the days.
     */
    private val config = object : ScheduleConfig {
        override fun isTemporalFilterEnabled() = true
        override fun getSchedulePages() = "[]"
        override fun getActionBarLayout() = ""
        override fun isAgendaGapsVisible() = false
        override fun isAgendaForceLogin() = false
        override fun isFiltersHidden() = false
        override fun getTimeZone(): ZoneId = zone
        override fun getDefaultTimeZone() = zone.id
        override fun isHybridTimeZoneDifferent() = false
        override fun getFilterSelectAllMinCount() = 0
    }

    /**
     * Each session lasts one hour and belongs to the single given track; its day key is midnight
     * of its start date in the test zone.
     */
    private fun session(id: String, day: Int, from: Int, track: ObjectIdentifier): ScheduleItem {
        val start = ZonedDateTime.of(2026, 5, day, from, 0, 0, 0, zone)
        return DefaultScheduleSessionItem(ObjectIdentifier(ScheduleItemTypes.sessionType, id), "Session $id",
            start.toLocalDate().atStartOfDay(zone), start, start.plusHours(1), null, listOf(track))
    }

    /** The schedule's filters, whose selection the filter screen saves. */
    private val predicates = BehaviorSubject.createDefault<(Filterable) -> Boolean> { true }
    /**
     * The predicate flow is the subject above. It starts with a predicate that keeps every item
     * and gives its latest value to each new subscriber.
     */
    private val filters = object : FilterManager {
        override fun getId() = "schedule"
        override fun predicateFlow(): Observable<(Filterable) -> Boolean> = predicates
        override val filters: List<Filter2<*, *>> get() = TODO()
        override fun allValues(): Observable<List<*>> = TODO()
        override fun activeFlow(): Observable<Boolean> = TODO()
        override fun setValues(values: List<FilterValue<*>>) = TODO()
        override fun combinePredicates(currentValues: List<*>): (Filterable) -> Boolean = TODO()
        override fun observeFilterables(): Observable<List<Filterable>> = TODO()
        override fun filterSourceValues(): Observable<List<*>> = TODO()
    }

    @Test
    fun theScheduleListsEachDaysSessionsAndTheFilterKeepsOnlyTheSelectedTrack() {
        // The filter comes before splitting and grouping, so filtered-out sessions still land on
        // their own day.
        val schedule = ScheduleTransformer("Schedule", SessionFilterTransformer(filters), ScheduleSplitter(config), SessionGrouper())
        // a is on day 4 at 9:00 on the android track, b on day 4 at 11:00 on web, and c on day 5
        // at 10:00 on web.
        val items = listOf(session("a", 4, 9, android), session("b", 4, 11, web), session("c", 5, 10, web))

        // test() subscribes and keeps every emission, so the page built after the predicate
        // changes can be read later; each emission is a list of pages, one per transformer.
        val pages = Observable.just(items).compose(PageCombiner(listOf(schedule))).test()

        // last() takes the newest emission, and single() asserts it holds exactly one page.
        val page = pages.values().last().single() as PageModel
        assertEquals(UrlTyped.ScheduleTab.SCHEDULE, page.scheduleTab)
        assertEquals(listOf(4, 5), page.groupedItems.keys.map { (it as TimeKey).day.dayOfMonth })
        // Within each day, sessions appear in start order.
        assertEquals(listOf(listOf("a", "b"), listOf("c")), page.groupedItems.values.map { day -> day.map { (it as DefaultScheduleSessionItem).id.id } })

        // Selecting only android: a matches, while b and c do not.
        predicates.onNext { item -> (item as DefaultScheduleSessionItem).categoryIds.contains(android) }

        val filtered = pages.values().last().single() as PageModel
        val day4 = filtered.groupedItems.values.first()
        // Traced: a stays a session item at index 0, and b and c are replaced in place by filtered
        // delegates. Day 5 therefore still exists, holding only c's delegate.
        assertEquals(DefaultScheduleSessionItem::class, day4[0]::class)
        assertEquals(listOf(FilteredScheduleItemDelegate::class, FilteredScheduleItemDelegate::class),
            listOf(day4[1]::class, filtered.groupedItems.values.last().single()::class))
    }
}
