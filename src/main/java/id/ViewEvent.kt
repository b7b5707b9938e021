package id

/**
 * A one-off event that a view model sends to its view.
 */
interface ViewEvent
