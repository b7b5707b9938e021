package app.eventbus

/**
 * An event on the app's event stream (EventRepository), such as a favourites change
 * (app.events.EventBusMessage).
 */
interface EventBusEvent
