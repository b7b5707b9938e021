package app.schedule4

import com.pritelor.core.model.ObjectIdentifier
import app.schedule3.ScheduleConfig
import app.schedule5.DefaultScheduleGapItem
import app.schedule5.TitledScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import schedule2.FilteredScheduleItemDelegate
import schedule2.NamedScheduleItem
import schedule2.ScheduleItem
import java.time.ZonedDateTime
import app.sessions.SessionItemConverter

/**
 * Splits schedule into time-based groups, inserting a DefaultScheduleGapItem
 * for the periods of delegated items that follow the sessions of a day.
 */
class ScheduleSplitter(private val config: ScheduleConfig) :
    SessionItemConverter {


    /**
     * With gaps hidden the upstream is returned unchanged, so no DefaultScheduleGapItem is ever inserted.
     */
    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> {


        // If agenda gaps are disabled, just pass through without any processing
        return if (!config.isAgendaGapsVisible) {
            upstream
        } else {
            upstream.map { scheduleList ->

                splitSchedule(scheduleList)

            }
        }


    }

    /**
     * Walks the schedule and tracks, per day, the sessions and the delegated items (placeholders) after them.
     *
     * When a session follows placeholders on the same day, when the day changes, or at the end of the list,
     * a DefaultScheduleGapItem covering the collected placeholders is inserted before the first of them.
     * Placeholders that start before the last session of the group ended are not collected.
     */
    private fun splitSchedule(scheduleList: List<ScheduleItem>): List<ScheduleItem> {


        val temporalItems = mutableListOf<ScheduleItem>()

        // Counts groups inserted so far; each insertion shifts later indexes by one, so it is
        // added to the recorded index.
        var groupIdentifier: Int = 0
        // Index in the input list of the first collected placeholder, which with groupIdentifier
        // gives the insert position in the output.
        var activityListStartIndex = 0
        var sessionCount = 0
        var itemCount = 0
        var placeHolderCount = 0
        var dayStartTime: ZonedDateTime? = null
        var sessionListStartTime: ZonedDateTime? = null
        var sessionListStopTime: ZonedDateTime? = null
        var sessionStopTime: ZonedDateTime? = null
        var placeHolderStopTime: ZonedDateTime? = null
        var placeHolderEndTimes: MutableList<ZonedDateTime> = ArrayList()
        var hasPlaceHolder: Boolean = false


        /**
         * Reset the stop times and the list of placeholder stop times of the current group
         */
        var resetPlaceholders = {
            sessionStopTime = null
            placeHolderStopTime = null
            placeHolderEndTimes.clear()
        }

        /**
         * Inserts a DefaultScheduleGapItem for the collected placeholders if the group ends after it starts
         */
        var finalizeCurrentDivider = { dayStart: ZonedDateTime?, groupEnd: ZonedDateTime? ->

            if (dayStart != null && groupEnd != null && sessionCount > 0 && placeHolderEndTimes.size > 0) {

                // Determine the start time of the group
                val startTime = sessionStopTime ?: sessionListStartTime ?: dayStart

                // Placeholders that end after the end of the group are not counted
                val placeHolderEndTimesFiltered = placeHolderEndTimes.filter { !it.isAfter(groupEnd) }
                // This counts placeholders that end by groupEnd.
                val count = placeHolderEndTimesFiltered.size

                // Only add divider if the group has placeholders within it and its duration is greater than zero.
                if (count > 0 && groupEnd.isAfter(startTime)) {

                    // The id is built from start and end, so two groups with the same bounds get
                    // equal ids.
                    val id = ObjectIdentifier(
                        ScheduleItemTypes.agendaGapType,
                        "${startTime.toOffsetDateTime()}-${groupEnd.toOffsetDateTime()}"
                    )

                    val scheduleItem = DefaultScheduleGapItem(
                        id,
                        day = dayStart,
                        timeStart = startTime,
                        timeStop = groupEnd,
                        sessionCount = count
                    )

                    // Placed before the first collected placeholder. This assumes every earlier
                    // input item was copied to the output.
                    temporalItems.add(activityListStartIndex + groupIdentifier, scheduleItem)
                    groupIdentifier++

                }

            }

            resetPlaceholders()

        }

        /**
         * Closes the group of the previous day and starts tracking a new day
         */
        var startNewDay = { time: ZonedDateTime, item: NamedScheduleItem, isPlaceHolder: Boolean ->
            val previousStopTime = placeHolderStopTime ?: sessionListStopTime ?: time
            val groupEnd = if (item.timeStart.isBefore(previousStopTime)) item.timeStart else previousStopTime
            finalizeCurrentDivider(dayStartTime, groupEnd)
            sessionListStartTime = null
            sessionListStopTime = null
            sessionCount = if (!isPlaceHolder) 1 else 0
            dayStartTime = time
        }


        val lastIndex = scheduleList.size - 1

        for (index in 0..lastIndex) {

            val scheduleItem = scheduleList[index]


            // Filter out agenda items that have no time
            val startTime = scheduleItem.day
            // Untimed items keep their position and affect no counters or groups.
            if (startTime == null) {
                temporalItems.add(scheduleItem)
                continue
            }

            // The day starts with the first item that has a time
            if (dayStartTime == null) {
                dayStartTime = startTime
            }

            // Only sessions and delegated sessions are counted, anything else passes through
            val sessionItem: NamedScheduleItem
            val isPlaceHolder: Boolean
            if (scheduleItem is NamedScheduleItem) {
                sessionItem = scheduleItem
                // Only sessions starting at the exact day start time are counted here; startNewDay
                // sets the count for a new day.
                if (startTime == dayStartTime) {
                    sessionCount++
                }
                isPlaceHolder = false
            } else {
                // Delegates wrapping gaps or schedule sessions pass through and are never
                // collected.
                if (scheduleItem is FilteredScheduleItemDelegate &&
                    (scheduleItem.scheduleItem is DefaultScheduleGapItem || scheduleItem.scheduleItem is TitledScheduleItem)
                ) {
                    temporalItems.add(scheduleItem)
                    continue
                }
                if (scheduleItem !is FilteredScheduleItemDelegate) {
                    temporalItems.add(scheduleItem)
                    continue
                }
                val delegatedItem = scheduleItem.scheduleItem
                if (delegatedItem !is NamedScheduleItem) {
                    temporalItems.add(scheduleItem)
                    continue
                }
                sessionItem = delegatedItem
                placeHolderCount++
                isPlaceHolder = true
            }
            // Counts only sessions and collected-kind placeholders; if every timed item was a
            // placeholder, no final group is flushed.
            itemCount++

            if (startTime != dayStartTime) {
                // The day changed, close the group of the previous day
                startNewDay(startTime, sessionItem, isPlaceHolder)
            } else if (hasPlaceHolder && !isPlaceHolder) {
                // A session after placeholders ends the current group
                finalizeCurrentDivider(dayStartTime, sessionItem.timeStart)
            }

            if (sessionListStartTime == null) {
                sessionListStartTime = sessionItem.timeStart
            }

            // Tracks the latest end seen since the day started.
            if (sessionListStopTime == null || sessionItem.timeStop.isAfter(sessionListStopTime)) {
                sessionListStopTime = sessionItem.timeStop
            }

            if (isPlaceHolder) {

                // Placeholders that start before the last session ended are not collected
                if (sessionStopTime != null && sessionItem.timeStart.isBefore(sessionStopTime)) {
                    // Still added to the output, but not counted in the group.
                    temporalItems.add(scheduleItem)
                } else {

                    if (placeHolderEndTimes.size == 0) {
                        // Recorded only for the first placeholder of a group, since later inserts
                        // go before it.
                        activityListStartIndex = index
                    }

                    // The end time is stored; the filter in finalizeCurrentDivider compares it
                    // against groupEnd.
                    placeHolderEndTimes.add(sessionItem.timeStop)
                    temporalItems.add(scheduleItem)
                    hasPlaceHolder = isPlaceHolder
                }

            } else {

                // Keeps the latest session end, which becomes the group start, so placeholders
                // overlapping a session are skipped.
                if (sessionStopTime == null || sessionItem.timeStop.isAfter(sessionStopTime)) {
                    sessionStopTime = sessionItem.timeStop
                }

                temporalItems.add(scheduleItem)
                hasPlaceHolder = isPlaceHolder
            }

        }

        // Flush the last group
        if (itemCount != placeHolderCount) {
            // Falls back to the day start, which makes groupEnd not after startTime and so inserts
            // nothing.
            val groupEnd = placeHolderStopTime ?: sessionListStopTime ?: dayStartTime
            finalizeCurrentDivider(dayStartTime, groupEnd)
        }

        return temporalItems

    }
}
