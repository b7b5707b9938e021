/*
 * Time-of-day filter over TimeSpan items, working in minutes after midnight in filterZoneId.
 * valueFlow derives the part of the day covered by the source, snapped outward to 30 minute steps.
 * matchesPredicate keeps spans lying within the selected range, measured from each span's own
 * start day. The default selection is the whole day, 0 to 1440 minutes.
 */
package app.filter3

import app.timerange.Filterable
import app.timerange.TimeSpan
import io.reactivex.Observable
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import kotlin.math.min
import viewtypes.ViewType

abstract class TemporalFilter(
    override val title: String,
    protected open val temporalFilterableSource: Observable<List<TimeSpan>>,
    protected val filterZoneId: ZoneId
) : Filter2<IntRange, IntRange> {

    override val kind: ViewType
        get() = ViewType.ViewTypeStandard

    private val range = IntRange(0, MINUTES_IN_DAY)

    companion object {
        private const val THIRTY_MINUTE_STEPS = 48
        private const val THIRTY_MINUTE_INTERVAL = 30
        private const val MINUTES_IN_DAY = 24 * 60
    }

    // Smallest start and largest end of the sources, in minutes of the day rounded to 30 minute steps
    override val valueFlow: Observable<IntRange>
        get() {
            return temporalFilterableSource
                .map { temporalList ->
                    temporalList.map { temporal ->
                        val startDay = temporal.timeStart.withZoneSameInstant(filterZoneId).truncatedTo(ChronoUnit.DAYS)
                        // Long division floors the start to a step: 09:10 is 550 minutes, giving
                        // step 18.
                        val due = (ChronoUnit.MINUTES.between(startDay, temporal.timeStart.withZoneSameInstant(filterZoneId)) / THIRTY_MINUTE_INTERVAL).toInt()
                        // The stop is counted from the start's midnight and rounded up: 17:40 is
                        // 1060 minutes, giving step 36; a stop on the next day exceeds 48 steps.
                        val until = Math.ceil((ChronoUnit.MINUTES.between(startDay, temporal.timeStop.withZoneSameInstant(filterZoneId)) / THIRTY_MINUTE_INTERVAL.toDouble()))
                            .toInt()
                        due to until
                    }
                }.map {
                    val intervals30MinStart = it.map { it.first }.minOrNull() ?: 0
                    // An empty source gives the full day, steps 0 to 48; the example above yields
                    // 540..1080, and the end is capped at 1440.
                    val intervals30MinEnd = it.map { it.second }.maxOrNull() ?: THIRTY_MINUTE_STEPS

                    return@map IntRange(
                        intervals30MinStart * THIRTY_MINUTE_INTERVAL,
                        min(intervals30MinEnd * THIRTY_MINUTE_INTERVAL, MINUTES_IN_DAY)
                    )
                }
        }


    override val selectedValues: IntRange
        get() = range

    override fun matchesPredicate(filterValue: Any?): (Filterable) -> Boolean {
        // Caches live as long as the returned predicate, reusing zone conversions and bounds for
        // items that share timestamps or days.
        val lowerBoundCache = mutableMapOf<ZonedDateTime, ZonedDateTime>()
        val upperBoundCache = mutableMapOf<ZonedDateTime, ZonedDateTime>()
        val startZoneCache =  mutableMapOf<ZonedDateTime, ZonedDateTime>()
        val endZoneCache =  mutableMapOf<ZonedDateTime, ZonedDateTime>()
        return { filterable ->
            if (filterValue is IntRange && filterable is TimeSpan) {
                val start = endZoneCache.getOrPut(filterable.timeStart) { filterable.timeStart.withZoneSameInstant(filterZoneId) }
                val end = endZoneCache.getOrPut(filterable.timeStop) { filterable.timeStop.withZoneSameInstant(filterZoneId) }
                val convertedDay = startZoneCache.getOrPut(filterable.timeStart) {
                    filterable.timeStart.withZoneSameInstant(filterZoneId).truncatedTo(ChronoUnit.DAYS)
                }

                val rangeStart = lowerBoundCache.getOrPut(convertedDay) { convertedDay.plusMinutes(filterValue.first.toLong()) }
                // Bounds are the start's midnight plus the range ends: range 540..1080 keeps
                // 10:00-17:00 but drops 08:30-10:00.
                val rangeEnd = upperBoundCache.getOrPut(convertedDay) { convertedDay.plusMinutes(filterValue.last.toLong()) }

                // An upper bound at the end of the full range also admits spans running past it
                (rangeStart.isBefore(start) || rangeStart.isEqual(start)) &&
                        (rangeEnd.isAfter(end) || rangeEnd.isEqual(end) || filterValue.last >= selectedValues.last)
            } else {
                // Values that are not an IntRange, or items that are not TimeSpans, always pass.
                true
            }
        }
    }

}
