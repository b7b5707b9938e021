/*
 * Reports the notification inbox screen view, reading title and path from the given nav.
 */
package app.push.events

import app.analytics2.ScreenView
import app.events.Nav

class NotificationInboxEvent(
    private val nav: Nav
) : ScreenView {
    override val name = "notification inbox"
    override val title: String
        get() = nav.title

    override val path: String
        get() = nav.urlString(false)

    /**
     * Each read returns a new empty map.
     */
    override val properties: Map<String, Any>
        get() = mutableMapOf()
}
