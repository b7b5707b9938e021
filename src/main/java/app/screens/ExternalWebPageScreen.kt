/*
 * Reports an external web page as a non-embedded screen, adding the target URL to the inherited
 * parameter map.
 */
package app.screens

import app.events.Nav

class ExternalWebPageScreen(private val nav: Nav) : EmbeddableScreen(nav, false) {
    override val name: String
        get() = "external web page"
    override val properties: Map<String, Any?>
        get() = params
            .apply {
                // Overwrites the url entry on each read.
                this["url"] = nav.targetUrl
            }
}
