package events;

/**
 * Posted on the event bus when the sections of the open details may have changed.
 */
public class SectionsUpdatedEvent {
}
