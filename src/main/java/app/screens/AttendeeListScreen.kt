/*
 * Reports the attendee list screen to analytics, with title and path read from the Nav on each
 * access.
 */
package app.screens

import app.analytics2.ScreenView
import app.events.Nav

class AttendeeListScreen(private val nav: Nav) : ScreenView {
    override val name: String
        get() = "attendee list"
    override val title: String?
        get() = nav.title
    override val path: String
        get() = nav.urlString(false)
    /**
     * Builds a new empty map on every read.
     */
    override val properties: Map<String, Any?>
        get() = mutableMapOf()
}
