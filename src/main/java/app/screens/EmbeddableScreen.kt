/*
 * Base for screens that record whether they are embedded, supplying Nav-based title and path plus
 * a parameter map subclasses fill in.
 */
package app.screens

import app.analytics2.ScreenView
import app.events.Nav

abstract class EmbeddableScreen(private val nav: Nav, embedded: Boolean) : ScreenView {
    override val title: String?
        get() = nav.title
    override val path: String
        get() = nav.urlString(false)
    /**
     * Built once per instance and seeded with the constructor's embedded flag.
     */
    private val embeddedParams = mutableMapOf<String, Any?>("embedded" to embedded)

    /**
     * Returns the same map on every read, so entries subclasses write stay in it and are
     * overwritten on later reads.
     */
    protected val params: MutableMap<String, Any?>
        get() = embeddedParams
}
