package app.messaging;

/**
 * Posted on the event bus when the attendee messages change, so that a screen loading them pauses.
 */
public class MessageUpdateEvent {
}
