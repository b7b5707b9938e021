/*
 * Reports the direct message inbox screen to analytics; title and path come from the Nav each time
 * they are read.
 */
package app.screens

import app.analytics2.ScreenView
import app.events.Nav

class DirectMessageInboxScreen(private val nav: Nav) : ScreenView {
    override val name: String
        get() = "direct message inbox"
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
