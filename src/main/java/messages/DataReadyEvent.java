package messages;

/**
 * Posted on the event bus once the event's model is loaded and its caches are ready.
 */
public class DataReadyEvent {
}
