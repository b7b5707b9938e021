package app.events

import app.eventbus.EventBusEvent

/**
 * Published on the event stream when favourites change: the group of changed entries.
 */
class EventBusMessage(val favoriteGroup: FavoriteGroup) : EventBusEvent
