package id

/**
 * A one-off event of a view; a view model also takes it as its [Intent].
 */
interface ViewEvent : Intent
