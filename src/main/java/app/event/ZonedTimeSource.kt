/*
 * Keys each event by comparing its end and start with a clock that is read once per event. The
 * sort passed in does not change the grouping.
 */
package app.event

import app.clusterapi.EventDTO
import app.multievent.MultiEventStrings
import io.reactivex.FlowableTransformer
import java.time.ZonedDateTime

/**
 * Groups events by where they stand against the clock's now: upcoming, running, past.
 */
class ZonedTimeSource(
    private val strings: MultiEventStrings,
    private val now: () -> ZonedDateTime
) : EventGroupFactory {

    override fun group(eventSort: EventSort) = FlowableTransformer<EventDTO, io.reactivex.flowables.GroupedFlowable<EventGroupKey, EventDTO>> { upstream ->
        upstream.groupBy { keyFor(it, now()) }
    }

    private fun keyFor(event: EventDTO, now: ZonedDateTime) = EventGroupKey(
        when {
            // The end is checked first. For an event from 10:00 to 11:00, now 12:00 gives history,
            // 09:00 gives reminder, and 10:30 gives status. An end equal to now counts as running.
            event.endDateTime.isBefore(now) -> strings.historyLabel
            event.startDateTime.isAfter(now) -> strings.reminderLabel
            else -> strings.statusLabel
        }
    )
}
