/*
 * Click event for an external link; its properties are rebuilt from the Nav on every read.
 */
package app.screens2

import app.analytics2.Event
import app.events.Nav

class ExternalLinkClickEvent(private val nav: Nav) : Event {
  override val name: String get() = "external_link_click.v1"

  override val properties: Map<String, Any?> get() {
    val properties = mutableMapOf<String, Any?>(
      "url" to nav.getTargetUrl()
    )

    when {
      // Only menu ids above -1 add menuItemId and text; 0 counts, -1 does not.
      nav.getMenuId() > -1 -> {
        properties["menuItemId"] = nav.getMenuId()
        properties["text"] = nav.getMenuTextValue()
      }
    }

    return properties
  }
}
