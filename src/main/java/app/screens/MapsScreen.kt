/*
 * Reports the maps screen to analytics, with title and path read from the Nav on each access.
 */
package app.screens

import app.analytics2.ScreenView
import app.events.Nav

class MapsScreen(private val nav: Nav) : ScreenView {
    override val name: String
        get() = "maps"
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
