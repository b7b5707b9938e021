package id

import intent.ViewIntent

/**
 * A one-off event of a view; a view model also takes it as its [Intent] (a [ViewIntent]).
 */
interface ViewEvent : ViewIntent
