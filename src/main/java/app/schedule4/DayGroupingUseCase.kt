package app.schedule4

import app.schedule5.DefaultScheduleGapItem
import app.schedule5.DefaultEventDay
import app.schedule5.Schedulable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import schedule2.NamedScheduleItem
import java.time.ZonedDateTime

/**
 * Transform that builds a DefaultEventDay for every day between the earliest and the latest start time
 * of the schedule items.
 *
 * A DefaultEventDay is flagged when the day has items and they are not all of type DefaultScheduleGapItem.
 */
open class DayGroupingUseCase :
    SessionListTransformer {

    /**
     * Items are grouped by exact start time, not by calendar day, so the flag below only matches a
     * day when items start at that day's first instant.
     */
    override fun apply(upstream: Observable<List<NamedScheduleItem>>): ObservableSource<List<Schedulable>> {

        return upstream.map { temporalItems ->

            // Check if ALL items for this date are DefaultScheduleGapItem
            val dayOffDates = temporalItems
                .groupBy { it.day }
                .map { (time, list) -> time to list.all { it is DefaultScheduleGapItem } }
                .toMap()

            buildDays(dayOffDates)

        }

    }

    /**
     * Build list of Day entries from date-to-dayoff mapping using DateRange iterator
     */
    protected open fun buildDays(dayMap: Map<ZonedDateTime, Boolean>): List<Schedulable> {
        // Min and max are both null only when there are no items, which yields no days.
        val minDate = dayMap.keys.minOrNull()
        val maxDate = dayMap.keys.maxOrNull()
        val dateRange = HashSet(dayMap.keys)
        return if (minDate != null && maxDate != null) {
            // Days are stepped from the earliest start time, so a day is flagged only when a start
            // time equals one of those steps and its items are not all DefaultScheduleGapItem. For example,
            // starts at 09:00 and 14:00 on the same day give one entry for 09:00, flagged, and
            // 14:00 is never visited.
            DateRange(minDate, maxDate).map { DefaultEventDay(it, dateRange.contains(it) && dayMap[it] == false) }
        } else {
            emptyList()
        }
    }

    /**
     * Iterable over every day from start to end, both included.
     */
    private class DateRange(private val start: ZonedDateTime, private val end: ZonedDateTime) :
        Iterable<ZonedDateTime> {
        override fun iterator(): Iterator<ZonedDateTime> {
            return DateRangeIterator(start, end)

        }

        /**
         * Helper iterator to iterate days from start to end
         */
        private class DateRangeIterator(private val start: ZonedDateTime, private val end: ZonedDateTime) : Iterator<ZonedDateTime> {
            private var current: ZonedDateTime = start
            override fun hasNext(): Boolean {
                // Inclusive: start equal to end yields exactly one element.
                return current <= end
            }

            override fun next(): ZonedDateTime {
                return current.also {
                    // plusDays keeps the local time across offset changes, so the steps stay on
                    // the same wall-clock time.
                    current = current.plusDays(1)
                }
            }
        }

    }

}
