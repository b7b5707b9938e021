package messages;

/**
 * Posted on the event bus after the model's data and caches were cleared and reloaded.
 */
public class DataClearedEvent {
}
