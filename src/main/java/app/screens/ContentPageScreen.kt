/*
 * Reports a content page as a non-embedded screen, adding the page's name and serial id to the
 * inherited parameter map.
 */
package app.screens

import app.events.Nav
import com.selbero.azimov.model.Page

class ContentPageScreen(nav: Nav, private val htmlPage: Page) : EmbeddableScreen(nav, false) {
    override val name: String
        get() = "content page"
    override val properties: Map<String, Any?>
        get() = params
            .apply {
                this["title"] = htmlPage.name()
                this["objectId"] = htmlPage.serialId
            }
}
