/*
 * Contract for labelling a sent date relative to a given current time in milliseconds.
 */
package push.inbox

import java.util.Date

interface SentTimeFormatter {
    fun formatSentTime(sent: Date, now: Long): FormattedTimeSent
}
