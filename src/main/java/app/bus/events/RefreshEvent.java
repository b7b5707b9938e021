package app.bus.events;

/**
 * Posted on the EventBus after stored social messages changed (MessageStore.saveMessages).
 */
public class RefreshEvent {
}
