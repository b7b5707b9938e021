/*
 * Analytics event for a tapped rich push with its id, read status and send time.
 */
package app.push.events

import app.analytics2.Event
import app.util.DateUtil
import java.util.Date

class RichPushTappedEvent(
    messageId: String,
    readStatus: Boolean,
    timeSent: Date
) : Event {

    override val name = "rich_push_tapped.v1"
    /**
     * The send time is recorded as ISO 8601 text.
     */
    override val properties = mapOf(
        "messageId" to messageId,
        "readStatus" to readStatus,
        "timeSent" to DateUtil.toIso8601(timeSent)
    )

}
