/*
 * Analytics event for a rich push arrival, carrying only its message id.
 */
package app.push.events

import app.analytics2.Event

class RichPushArrivedEvent(
    messageId: String
) : Event {

    override val name = "rich_push_arrived.v1"
    override val properties = mapOf(
        "messageId" to messageId
    )

}
