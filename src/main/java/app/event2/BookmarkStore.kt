package app.event2

import app.multievent.MultiEventStrings

/**
 * The multi-event app's [ItemStore].
 */
class BookmarkStore(private val strings: MultiEventStrings) : ItemStore
