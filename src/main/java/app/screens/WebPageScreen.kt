/*
 * Reports a web page as an embedded screen, adding the target URL to the inherited parameter map.
 */
package app.screens

import app.events.Nav

class WebPageScreen(private val nav: Nav) : EmbeddableScreen(nav, true) {
    override val name: String
        get() = "web page"
    override val properties: Map<String, Any?>
        get() = params
            .apply {
                // Gives embedded=true plus the current url on each read.
                this["url"] = nav.targetUrl
            }
}
