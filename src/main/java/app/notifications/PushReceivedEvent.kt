package app.notifications

/**
 * Posted on the event bus when a push arrives that the push listener does not handle itself.
 */
class PushReceivedEvent
