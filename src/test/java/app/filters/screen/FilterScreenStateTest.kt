/*
 * Tests the filter screen's state reducer with no views. A hand-built FilterManager holds a
 * time-of-day filter and a tracks filter over three one-hour sessions, and FilterStateCombiner
 * turns it into the screen's filter items. FilterViewActions are then reduced one after another
 * over a FilterViewState: Loading and SetFilterData give the loaded state. Count sets one filter's
 * value and recounts the sessions kept, Save passes the current values to its callback and marks
 * the state applied, and UpdateValues replaces every current value.
 */
package app.filters.screen

import app.filter.state.FilterViewAction
import app.filter.state.FilterViewState
import app.filter2.FilterValue
import app.filter3.Filter2
import app.filter3.FilterManager
import app.filter3.FilterTreeItem
import app.filter3.MultiSelectFilter
import app.filter3.TemporalFilter
import app.filter4.FilterDataViewModel
import app.filter4.FilterViewModel
import app.schedule4.ScheduleItemTypes
import app.schedule5.DefaultScheduleSessionItem
import app.timerange.Filterable
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import viewtypes.ViewType

@org.robolectric.annotation.Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class FilterScreenStateTest {
    private val zone = ZoneId.of("Europe/Berlin")
    private val android = ObjectIdentifier(ScheduleItemTypes.sessionCategoryType, "android")

    private fun session(from: Int, vararg categories: ObjectIdentifier): DefaultScheduleSessionItem {
        val start = ZonedDateTime.of(2026, 5, 4, from, 0, 0, 0, zone)
        return DefaultScheduleSessionItem(ObjectIdentifier(ScheduleItemTypes.sessionType, "s$from"), "Session $from",
            start.toLocalDate().atStartOfDay(zone), start, start.plusHours(1), null, categories.toList())
    }

    /**
     * Sessions start at 9, 11 and 15, and those at 9 and 15 are in the android track.
     */
    private val sessions = listOf(session(9, android), session(11), session(15, android))
    private val tracks = listOf(FilterTreeItem("android", "Android", "Tracks", emptyList()))

    /** The schedule's filters as a filter group gives them: time of day, then tracks. */
    private val manager = object : FilterManager {
        override val filters: List<Filter2<*, *>> = listOf(
            object : TemporalFilter("Time", Observable.just(sessions), zone) { override val name = "time" },
            object : MultiSelectFilter("Tracks", Observable.just(tracks), ScheduleItemTypes.sessionCategoryType) { override val name = "tracks" })
        val saved = mutableListOf<FilterValue<*>>()
        override fun getId() = "schedule"
        override fun filterSourceValues(): Observable<List<*>> = Observable.combineLatest(filters.map { it.valueFlow }) { it.toList() }
        override fun allValues(): Observable<List<*>> = Observable.just(filters.map { it.selectedValues })
        // An item passes only if every filter's predicate, built from the value at the same index,
        // accepts it, so currentValues must be in the same order as filters.
        override fun combinePredicates(currentValues: List<*>): (Filterable) -> Boolean =
            { item -> filters.indices.all { filters[it].matchesPredicate(currentValues[it])(item) } }
        override fun predicateFlow() = allValues().map { combinePredicates(it) }
        override fun activeFlow(): Observable<Boolean> = Observable.just(false)
        override fun setValues(values: List<FilterValue<*>>) { saved += values }
        override fun observeFilterables(): Observable<List<Filterable>> = Observable.just(sessions)
    }

    private fun loaded(): FilterViewState {
        val items = FilterStateCombiner().combineFilters(manager).blockingFirst()
        return FilterViewAction.SetFilterData(FilterDataViewModel(items, sessions.size, sessions.size, sessions))
            .reduce(FilterViewAction.Loading().reduce(FilterViewState()))
    }

    @Test
    fun theScreenShowsEachFilterWithItsOptionsAndCountsTheSessionsASelectionKeeps() {
        val state = loaded()
        val filters = state.data!!.filters
        assertEquals(listOf("Time", "Tracks"), filters.map { it.title })
        assertEquals(listOf<ViewType>(ViewType.ViewTypeStandard, ViewType.ViewTypeCompact), filters.map { it.type })
        // The time source runs from the first start, 9 × 60 = 540 minutes, to the last end, 16 ×
        // 60 = 960.
        assertEquals(IntRange(9 * 60, 16 * 60), filters[0].source)
        assertEquals(tracks, filters[1].source)

        // Index 1 is the tracks filter. The lambda turns the current values into a predicate, and
        // the count is the sessions it keeps: those at 9 and 15.
        val tracked = FilterViewAction.Count(1, listOf("android")) { manager.combinePredicates(it) }.reduce(state)
        assertEquals(2, tracked.data!!.currentCount)
        // 8:00 to 12:00 (480 to 720 minutes) together with the track keeps only the session at 9;
        // the one at 11 has no track and the one at 15 is out of range.
        val morning = FilterViewAction.Count(0, IntRange(8 * 60, 12 * 60)) { manager.combinePredicates(it) }.reduce(tracked)
        assertEquals(1, morning.data!!.currentCount)
        assertEquals(listOf(IntRange(8 * 60, 12 * 60), listOf("android")), morning.data!!.filters.map { it.currentValue })
    }

    @Test
    fun applyingSavesEachFiltersValueUnderItsNameAndClosesTheScreen() {
        val state = FilterViewAction.Count(1, listOf("android")) { manager.combinePredicates(it) }.reduce(loaded())

        val applied = FilterViewAction.Save { current: List<FilterViewModel> ->
            manager.setValues(current.map { FilterValue(it.name, it.currentValue) })
        }.reduce(state)

        assertTrue(applied.applied)
        // The time filter was never changed, so it is saved as its full-day default, 0 to 24 × 60
        // = 1440 minutes, and not as the 540 to 960 source range.
        assertEquals(listOf(FilterValue("time", IntRange(0, 24 * 60)), FilterValue("tracks", listOf("android"))), manager.saved)
    }

    @Test
    fun resettingPutsTheGivenValuesBackAndMarksThemForTheViews() {
        val state = FilterViewAction.Count(1, listOf("android")) { manager.combinePredicates(it) }.reduce(loaded())

        // Each filter's selectedValues here is its default, so the tracks selection goes back to
        // empty.
        val reset = FilterViewAction.UpdateValues(manager.filters.map { it.selectedValues!! }).reduce(state)

        assertEquals(listOf(IntRange(0, 24 * 60), emptyList<Any>()), reset.data!!.filters.map { it.currentValue })
        assertTrue(reset.data!!.filters.all { it.valueUpdated })
    }
}
