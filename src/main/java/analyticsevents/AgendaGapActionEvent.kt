/*
 * Builds the analytics event for a tapped schedule gap. It copies the gap's date, start and end
 * times, title and session count into its property map, and a missing start or stop time becomes a
 * null entry.
 */
package analyticsevents

import app.analytics2.Event
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import schedule.ScheduleGapViewModel

class AgendaGapActionEvent(
  gapViewModel: ScheduleGapViewModel,
  gapTitle: String?,
) : Event {
  override val name = "agenda_gap_action.v1"
  override val properties = mapOf(
    "gapDate" to gapViewModel.timeStart?.formatDate(),
    "gapStartTime" to gapViewModel.timeStart?.formatTime(),
    "gapEndTime" to gapViewModel.timeStop?.formatTime(),
    "gapTitle" to gapTitle,
    "gapSessionCount" to gapViewModel.sessionCount,
  )
}

private fun ZonedDateTime.formatDate(): String =
  DateTimeFormatter.ofPattern("yyyy-MM-dd").format(this)

/**
 * The time is converted to an offset date-time first, and the pattern has no zone field, so only
 * the local wall-clock time is kept.
 */
private fun ZonedDateTime.formatTime(): String =
  DateTimeFormatter.ofPattern("HH:mm:ss").format(toOffsetDateTime())
