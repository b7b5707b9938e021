/*
 * Reports the venue list screen to analytics, with title and path read from the Nav on each
 * access.
 */
package app.screens

import app.analytics2.ScreenView
import app.events.Nav

class VenueListScreen(private val nav: Nav) : ScreenView {
    override val name: String
        get() = "venue list"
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
