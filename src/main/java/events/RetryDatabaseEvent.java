package events;

/**
 * Posted on the event bus to ask for the database download to be tried again.
 */
public class RetryDatabaseEvent {
}
