package app.event2

/**
 * The store of the events that the user bookmarked.
 */
interface ItemStore
